/*
 * Displays ConfigItem rows in a quick adapter and writes the user's changes back into each item.
 * Each bind shows only the widget that fits the row's type. Every change goes through change,
 * which stores the new text value, calls onChange and, for a choice, rebinds the row so that it
 * shows the new label.
 */
package com.ss.berris.configs

import android.content.Context
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hacker.launcher.matrix2.R
import com.ss.berris.popup.ConfigItemListener
import com.ss.common.WrapImageLoader

/**
 * Binds each type of settings row. A tap goes to the listener first; unless it takes the tap, a
 * switch toggles, a choice offers its options, and any other row calls its onChange.
 */
class ConfigItemAdapter(private val context: Context, private val listener: ConfigItemListener) :
    BaseQuickAdapter<ConfigItem, BaseViewHolder>(R.layout.item_config) {

    override fun convert(helper: BaseViewHolder, item: ConfigItem) {
        helper.setText(R.id.config_title, item.title)
            .setVisible(R.id.config_desc, item.desc != 0)
            .setVisible(R.id.config_switch, item.type == ConfigItem.typeSwitch())
            .setVisible(R.id.config_image, item.type == ConfigItem.typeImage())
            .setVisible(R.id.config_value, item.type == ConfigItem.TYPE_CHOICE)
        if (item.desc != 0) helper.setText(R.id.config_desc, item.desc)
        val switch = helper.getView<Switch>(R.id.config_switch)
        // Cleared before isChecked is set; otherwise setting the state of a recycled switch would
        // report a change to the item the row showed before.
        switch.setOnCheckedChangeListener(null)
        when (item.type) {
            ConfigItem.typeSwitch() -> {
                switch.isChecked = item.value.toBoolean()
                switch.setOnCheckedChangeListener { _, checked -> change(item, checked.toString()) }
            }
            ConfigItem.typeImage() -> WrapImageLoader.getInstance().displayImage(item.value, helper.getView<ImageView>(R.id.config_image))
            // value holds the chosen index as text: "1" with options ["A", "B"] shows "B". A value
            // that is not a number, or missing options, throws here.
            ConfigItem.TYPE_CHOICE -> helper.setText(R.id.config_value, item.options!![item.value.toInt()])
        }
        helper.itemView.setOnClickListener {
            if (!listener.onItemClick(item)) {
                when (item.type) {
                    // toggle fires the checked listener set above, so the new value goes through
                    // change like a direct flip would.
                    ConfigItem.typeSwitch() -> switch.toggle()
                    ConfigItem.TYPE_CHOICE -> AlertDialog.Builder(context)
                        .setItems(item.options) { _, which -> change(item, which.toString()) }
                        .show()
                    else -> item.onChange?.invoke(item, item.value)
                }
            }
        }
    }

    private fun change(item: ConfigItem, value: String) {
        item.value = value
        item.onChange?.invoke(item, value)
        // Only choice rows are rebound; a switch already shows its new state and other rows keep
        // their value.
        if (item.type == ConfigItem.TYPE_CHOICE) notifyItemChanged(data.indexOf(item))
    }
}
