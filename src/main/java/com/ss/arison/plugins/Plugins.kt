package com.ss.arison.plugins

import android.content.Context
import com.hacker.launcher.matrix2.R
import indi.shinado.piping.config.InternalConfigs

class PluginItem(val id: Int, val image: Int, val isFree: Boolean)

class PluginObj(private val widgetId: Int, private val drawable: Int) {
    fun getWidgetId() = widgetId
    fun getDrawable() = drawable
}

/**
 * The launcher's plugin widgets: id, drawable and whether it is free.
 */
object PluginRegistry {

    private val plugins = listOf(
        PluginItem(0, R.drawable.c_widget_coding, true),
        PluginItem(2, R.drawable.c_widget_matrix, true),
        PluginItem(3, R.drawable.c_widget_map, false),
        PluginItem(4, R.drawable.c_widget_notification, false),
        PluginItem(5, R.drawable.c_widget_ironman, false),
        PluginItem(7, R.drawable.c_widget_ironman2, false),
        PluginItem(8, R.drawable.world_map1, false),
        PluginItem(9, R.drawable.world_map2, false),
        PluginItem(10, R.drawable.world_map4, false)
    )

    fun items(): List<PluginItem> = plugins

    fun ids(): List<Int> = plugins.map { it.id }

    fun getPlugins(): MutableList<PluginObj> = plugins.map { PluginObj(it.id, it.image) }.toMutableList()
}

object Plugins {
    fun all(): MutableList<PluginItem> = PluginRegistry.items().toMutableList()
}

object PluginIcons {
    /**
     * The plugin's drawable, or the launcher icon for an unknown id.
     */
    fun getIconRes(id: Int): Int = PluginRegistry.items().firstOrNull { it.id == id }?.image ?: R.drawable.ic_launcher
}

/**
 * The plugin id stored for each slot of the launcher.
 */
class PluginSlotStore(context: Context) {

    private val configs = InternalConfigs(context)

    /**
     * -1 when the slot has no stored plugin.
     */
    fun getPluginId(slot: Int): Int = configs.getString("plugin_slot_$slot", null)?.toInt() ?: -1

    fun setPluginId(slot: Int, id: Int) = configs.set("plugin_slot_$slot", id.toString())
}

interface IPluginSetting {
    fun setPlugin(slot: Int, id: Int)
}
