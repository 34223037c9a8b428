/*
 * An activity whose whole content is a RecyclerView with one title row, and tapping that row opens
 * the instant-run settings. The listener given to the adapter answers false for every tap, so each
 * tap falls through to the row's own onChange.
 */
package com.ss.berris.configs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hacker.launcher.matrix2.R
import com.ss.berris.configs.instantrun.InstantRunWebFragment
import com.ss.berris.popup.ConfigItemListener

/**
 * The launcher's further settings.
 */
class ConfigsPage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ConfigItemAdapter(this, ConfigItemListener { false }).apply {
            setNewData(arrayListOf(
                ConfigItem(ConfigItem.typeTitle(), R.string.title_config_instant_run, R.string.desc_config_instant_run, "",
                    { _, _ -> InstantRunWebFragment.openSettings(this@ConfigsPage, null) })
            ))
        }
        setContentView(list)
    }

    companion object {
        /**
         * Opens this page as a new activity from the given context.
         */
        fun start(context: Context) = context.startActivity(Intent(context, ConfigsPage::class.java))
    }
}
