/*
 * Shows the offer text as a single padded TextView and logs an open event tagged with the caller's
 * source. start() supplies that source as an intent extra.
 */
package com.ss.berris.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hacker.launcher.matrix2.R
import com.ss.arison.views.TextFormatter
import com.ss.berris.analytics.Analytics

/**
 * The offer of premium for free, by earning points.
 */
class GoPremiumFreeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = TextFormatter.format(getString(R.string.go_premium_4_free_earn_points))
            // setPadding takes pixels, not dp, so the margin looks smaller on denser screens.
            setPadding(48, 48, 48, 48)
        })
        // The event name is the source followed by "_open", e.g. "store_open" for source "store".
        // A launch without the extra logs "null_open".
        Analytics.logEvent(this, "P4FreeEPv2", "${intent.getStringExtra(EXTRA_SOURCE)}_open")
    }

    companion object {
        private const val EXTRA_SOURCE = "source"

        fun start(context: Context, source: String) {
            context.startActivity(Intent(context, GoPremiumFreeActivity::class.java).putExtra(EXTRA_SOURCE, source))
        }
    }
}
