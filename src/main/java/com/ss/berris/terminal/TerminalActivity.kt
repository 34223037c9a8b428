/*
 * Opens a fragment chosen by class name in a bare activity. start() puts the fragment's class name
 * and its argument bundle in the intent. onCreate instantiates the fragment through the
 * FragmentManager's factory and places it in the content view. From an Activity context it starts
 * for a result, so that caller's onActivityResult gets requestCode.
 */
package com.ss.berris.terminal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Hosts one fragment, with the bundle as its arguments.
 */
class TerminalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the FragmentManager restores the fragment itself, and adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // The !! throws when the activity is launched without the "fragment" extra, that is,
            // not through start().
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGUMENTS = "arguments"

        fun start(context: Context, fragment: Class<out Fragment>, bundle: Bundle, requestCode: Int) {
            val intent = Intent(context, TerminalActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.name)
                .putExtra(EXTRA_ARGUMENTS, bundle)
            // Other contexts can't receive results, so requestCode is dropped for them.
            if (context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
        }
    }
}
