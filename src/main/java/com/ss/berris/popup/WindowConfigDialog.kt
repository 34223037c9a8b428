package com.ss.berris.popup

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hacker.launcher.matrix2.R
import com.ryg.dynamicload.DLPlugin
import com.ss.arison.a3is.WindowTypeChangedEvent
import com.ss.arison.events.WindowExecuteEnabledEvent
import com.ss.arison.events.WindowTypeEnabledEvent
import com.ss.arison.events.WindowTypeGapEvent
import com.ss.arison.plugins.PluginObj
import com.ss.arison.plugins.PluginRegistry
import com.ss.berris.ThemeHelper
import com.ss.berris.configs.ConfigItem
import com.ss.berris.configs.ConfigItemAdapter
import com.ss.berris.configs.ConfigsPage
import com.ss.common.WrapImageLoader

import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus

class WindowConfigDialog(context: Context, theme: DLPlugin) : Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog) {

    /**
     * Shared by the switches, the picker and the companion's plugin picker, which reaches it
     * through the configDialog argument.
     */
    private val internalConfigs: InternalConfigs = InternalConfigs(context)

    init {
        setContentView(R.layout.dialog_config_popup_window)
        val popupWindowRv = findViewById<RecyclerView>(R.id.config_popup_window_rv)
        popupWindowRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val popupWindowAdapter = ConfigItemAdapter(context, ConfigItemListener {
            false
        })
        popupWindowAdapter.setNewData(arrayListOf(
            ConfigItem(ConfigItem.typeTitle(), R.string.title_config_enable_auto_input, 0, ""),
            ConfigItem(ConfigItem.typeSwitch(), R.string.title_config_execute_window, R.string.desc_config_execute_window, internalConfigs.isWindowExecuteEnabled().toString(),
                { _, value ->
                    val b = java.lang.Boolean.parseBoolean(value)
                    // parseBoolean gives true only for "true", ignoring case; any other string
                    // saves and posts false.
                    internalConfigs.setWindowExecuteEnabled(b)
                    EventBus.getDefault().post(WindowExecuteEnabledEvent(b))
                }, false),
            ConfigItem(ConfigItem.typeSwitch(), R.string.title_config_input_window, R.string.desc_config_input_window, internalConfigs.isWindowTypeEnabled().toString(),
                { _, value ->
                    val b = java.lang.Boolean.parseBoolean(value)
                    internalConfigs.setWindowTypeEnabled(b)
                    EventBus.getDefault().post(WindowTypeEnabledEvent(b))
                }, false),
            ConfigItem(ConfigItem.typeImage(), R.string.title_config_input_window_customize, R.string.desc_config_input_window_customize, "drawable://2131231582", { _, _ ->
                showWindowTypeDialog()
            }, false),
            ConfigItem(R.string.title_config_input_window_frequency, R.string.desc_config_input_window_frequency, (internalConfigs.getWindowTypeGap() - 1).toString(),
                arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
                { _, value ->
                    val gap = Integer.parseInt(value) + 1
                    // Offset by one from the stored gap, as the initial value is: a stored gap of
                    // 3 is shown as "2", and a returned "2" is saved as 3. A non-numeric value
                    // throws from parseInt.
                    internalConfigs.setWindowTypeGap(gap)
                    EventBus.getDefault().post(WindowTypeGapEvent(gap))
                }, false)
        ))
        popupWindowRv.adapter = popupWindowAdapter

        // The theme is prepared with this app's package name before ConfigsPage is started.
        findViewById<View>(R.id.btn_more).setOnClickListener { view ->
            ThemeHelper().prepareTheme(context, theme, context.packageName)
            ConfigsPage.start(context)
        }
    }

    private fun showWindowTypeDialog() {
        val defaults = listOf(
            "drawable://window_img_1",
            "drawable://window_img_2",
            "drawable://window_img_3",
            "drawable://window_img_4",
            "drawable://window_img_5",
            "drawable://window_img_6",
            "drawable://window_img_7",
            "drawable://window_img_8",
            "drawable://window_img_9",
            "drawable://window_img_10",
            "drawable://window_img_11",
            "drawable://window_img_12",
            "drawable://window_img_13",
            "drawable://window_img_14",
            "drawable://window_img_15"
        )
        val windowTypeList = internalConfigs.getWindowTypeList()
        val pluginRes = windowTypeList.split(";").filter {
            it.isNotEmpty()
        }.toMutableList()
        // Keeps only stored entries that are not built-ins, so built-ins are not listed twice;
        // subtract returns a set, which also collapses repeated stored entries.
        val distinctRes = pluginRes.subtract(defaults)
        // Grid order is the fifteen built-ins first, then the extra stored entries; in the example
        // above, imgs holds 16 items, and both window_img_2 and X show as selected.
        val imgs = ArrayList(defaults)
        imgs.addAll(distinctRes)
        val dialog = Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_popup_windows)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.select_popup_window_rv)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // The adapter, the touch listener and the add button all receive the same pluginRes list,
        // so adds made through the companion are visible to each.
        val adapter = WindowTypeAdapter(imgs, pluginRes)
        recyclerView.addOnItemTouchListener(WindowTouchListener(imgs, pluginRes, this))

        dialog.findViewById<View>(R.id.btn_add).setOnClickListener {
            showAddSourceDialog(this@WindowConfigDialog, adapter, pluginRes, it)
        }
        dialog.show()
        // The adapter is attached 100 ms after the dialog is shown, not before.
        Handler().postDelayed({ recyclerView.adapter = adapter }, 100L)
    }

    class WindowTypeAdapter(imgs: ArrayList<String>, private val selected: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_popup_window, imgs) {

        override fun convert(helper: BaseViewHolder, item: String) {
            // An item is marked when it equals one of the stored entries, compared as whole
            // strings.
            helper.setVisible(R.id.ic_selected, selected.contains(item))
            if (item.startsWith("plugin://")) {
                val uri = Uri.parse(item)
                // Expects the form built in showPluginPicker. A missing drawable parameter falls
                // back to ic_launcher, and a non-numeric one throws NumberFormatException, which
                // is caught and printed, leaving no image set by this call.
                val drawable = uri.getQueryParameter("drawable")
                try {
                    helper.setImageResource(R.id.preview_image, drawable?.let { Integer.parseInt(drawable) } ?: R.drawable.ic_launcher)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                WrapImageLoader.getInstance().displayImage(item, helper.getView<ImageView>(R.id.preview_image))
            }
        }
    }

    companion object {
        /**
         * Opens a chooser between a plugin source and a local-file source; selected is the
         * picker's pluginRes list.
         */
        private fun showAddSourceDialog(configDialog: WindowConfigDialog, adapter: WindowTypeAdapter, selected: MutableList<String>, view: View) {
            val selectDialog = Dialog(configDialog.context, indi.shinado.piping.pipes.R.style.MGDialog)
            selectDialog.setContentView(R.layout.dialog_select_popup_windows_add_from)
            selectDialog.show()

            selectDialog.findViewById<View>(R.id.btn_from_plugin).setOnClickListener {
                showPluginPicker(selectDialog, configDialog, adapter, selected, it)
            }

            selectDialog.findViewById<View>(R.id.btn_local_file).setOnClickListener {
                showLocalFileHint(selectDialog, configDialog, it)
            }
        }

        private fun showPluginPicker(selectDialog: Dialog, configDialog: WindowConfigDialog, adapter: WindowTypeAdapter, selected: MutableList<String>, view: View) {
            selectDialog.dismiss()
            val pluginDialog = Dialog(configDialog.context, indi.shinado.piping.pipes.R.style.MGDialog)
            pluginDialog.setContentView(R.layout.dialog_select_popup_windows_from_plugin)
            val pluginRv = pluginDialog.findViewById<RecyclerView>(R.id.select_plugins_rv)
            pluginRv.layoutManager = GridLayoutManager(configDialog.context, 3)
            val plugins = PluginRegistry.getPlugins()
            // Every registered plugin is listed, with its locked layer hidden.
            val pluginAdapter = object: BaseQuickAdapter<PluginObj, BaseViewHolder>(R.layout.item_plugin_preview, plugins) {
                override fun convert(helper: BaseViewHolder, item: PluginObj) {
                    helper.setVisible(R.id.layer_locked, false)
                    helper.setImageResource(R.id.preview_image, item.getDrawable())
                }
            }
            pluginRv.adapter = pluginAdapter
            pluginRv.addOnItemTouchListener(object : com.chad.library.adapter.base.listener.OnItemClickListener() {
                override fun onSimpleItemClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val plugin = adpt.getItem(position) as PluginObj
                    // Same format that WindowTypeAdapter.convert parses back for the preview
                    // image.
                    val v = "plugin://show?drawable=" + plugin.getDrawable() + "&widgetId=" + plugin.getWidgetId()
                    // The entry is shown, marked selected, stored, and then announced with a "+"
                    // prefix; nothing checks for duplicates, so picking the same plugin twice adds
                    // two entries.
                    adapter.addData(v)
                    selected.add(v)
                    configDialog.internalConfigs.addWindowTypeList(v)
                    EventBus.getDefault().post(WindowTypeChangedEvent("+$v"))
                    pluginDialog.dismiss()
                }
            })
            pluginDialog.show()
        }

        private fun showLocalFileHint(selectDialog: Dialog, configDialog: WindowConfigDialog, view: View) {
            selectDialog.dismiss()
            // Only closes the chooser and shows a hint; no entry is added.
            Toast.makeText(configDialog.context, R.string.set_in_settings, Toast.LENGTH_LONG).show()
        }
    }
}
