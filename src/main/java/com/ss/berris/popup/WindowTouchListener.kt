package com.ss.berris.popup

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.arison.a3is.WindowTypeChangedEvent
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * A tap on a window of the grid ticks it, or unticks it when it was ticked: the stored list and
 * the selection follow, and the change is posted with a "+" or "-" prefix.
 */
class WindowTouchListener(
    private val windows: List<String>,
    private val selected: MutableList<String>,
    dialog: WindowConfigDialog
) : OnItemClickListener() {

    private val configs = InternalConfigs(dialog.context)

    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val window = windows[position]
        if (selected.remove(window)) {
            configs.removeWindowTypeList(window)
            EventBus.getDefault().post(WindowTypeChangedEvent("-$window"))
        } else {
            selected.add(window)
            configs.addWindowTypeList(window)
            EventBus.getDefault().post(WindowTypeChangedEvent("+$window"))
        }
        adapter.notifyItemChanged(position)
    }
}
