/*
 * Robolectric test for the window settings popup opened from the home settings button. Its rows
 * switch the execute and window-type options, pick a gap from a list and open a grid of window
 * types. Each switch is checked both in InternalConfigs and through exactly one posted event. The
 * grid ticks the stored types and appends a plugin pick to the ';'-terminated list.
 */
package com.ss.berris.popup

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.hacker.launcher.matrix2.R
import com.ss.arison.a3is.WindowTypeChangedEvent
import com.ss.arison.events.*
import com.ss.berris.configs.ConfigsPage
import com.ss.testing.LauncherRule
import indi.shinado.piping.config.InternalConfigs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WindowConfigDialogTest {

    @get:Rule
    val rule = LauncherRule()

    /**
     * Gets the RecyclerView of the current dialog, laid out so its view holders can be found.
     */
    private fun rv(id: Int) = rule.lay(rule.dialog().findViewById(id))

    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun switchesFrequencyWindowGridAndMore() {
        val home = rule.launch()
        val c = InternalConfigs(home)
        c.addWindowTypeList("drawable://window_img_2")
        // Two stored types that the grid later shows ticked at positions 1 and 15.
        c.addWindowTypeList("plugin://show?drawable=${R.drawable.world_map1}&widgetId=3")
        home.findViewById<View>(R.id.btn_settings).performClick()
        val list = rv(R.id.config_popup_window_rv)
        row(list, 1).performClick()
        row(list, 2).performClick()
        row(list, 4).performClick()
        val lv = (rule.dialog() as AlertDialog).listView
        // List item 4 sets a gap of 5.
        lv.performItemClick(lv, 4, 4)
        assertEquals(false, c.isWindowExecuteEnabled)
        assertEquals(false, c.isWindowTypeEnabled)
        assertEquals(5, c.windowTypeGap)
        assertEquals(false, rule.posted<WindowExecuteEnabledEvent>().single().enabled)
        assertEquals(false, rule.posted<WindowTypeEnabledEvent>().single().enabled)
        assertEquals(5, rule.posted<WindowTypeGapEvent>().single().gap)

        row(list, 3).performClick()
        rule.idle(100)
        val gd = rule.dialog()
        val grid = rv(R.id.select_popup_window_rv)
        val ticked = { (0 until grid.adapter!!.itemCount).filter { row(grid, it).findViewById<View>(R.id.ic_selected).visibility == View.VISIBLE } }
        // Sixteen types are listed before anything is added.
        assertEquals(16, grid.adapter!!.itemCount)
        assertEquals(listOf(1, 15), ticked())
        rule.dialog().findViewById<View>(R.id.btn_add).performClick()
        rule.dialog().findViewById<View>(R.id.btn_from_plugin).performClick()
        rule.tap(rv(R.id.select_plugins_rv), 1)
        val v = "plugin://show?drawable=${R.drawable.c_widget_matrix}&widgetId=2"
        rule.lay(grid)
        // The plugin picked at row 1 is appended as item 16 and ticked.
        assertEquals(listOf(1, 15, 16), ticked())
        assertEquals("drawable://window_img_2;plugin://show?drawable=${R.drawable.world_map1}&widgetId=3;$v;", c.windowTypeList)
        // The change event names the added value with a '+' prefix.
        assertEquals("+$v", rule.posted<WindowTypeChangedEvent>().single().change)
        gd.findViewById<View>(R.id.btn_add).performClick()
        rule.dialog().findViewById<View>(R.id.btn_local_file).performClick()
        // Adding from a local file is not done here; a toast points to the settings instead.
        assertEquals(home.getString(R.string.set_in_settings), ShadowToast.getTextOfLatestToast())

        list.rootView.findViewById<View>(R.id.btn_more).performClick()
        // btn_more is found from the popup's root view and opens ConfigsPage.
        assertEquals(ConfigsPage::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
