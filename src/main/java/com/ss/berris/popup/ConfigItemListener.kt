package com.ss.berris.popup

import com.ss.berris.configs.ConfigItem

/**
 * Hears a tap on a settings row; true takes the tap from the row.
 */
fun interface ConfigItemListener {
    fun onItemClick(item: ConfigItem): Boolean
}
