/*
 * Robolectric tests for the instant-run web page. It is reached from the home settings button
 * through the configs page into a TerminalActivity fragment that shows an unselected list of
 * defaults and a selected list of saved runs. One test picks, deletes, adds custom URLs with
 * validation and reorders by drag. It then checks that leaving stores the order, posts one change
 * event and routes typed text through the new first run. The other test checks that the more
 * button appears only for an entry marked as default in shared preferences, and that its menu
 * clears that mark.
 */
package com.ss.berris.configs.instantrun

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hacker.launcher.matrix2.R
import com.ss.berris.configs.ConfigsPage
import com.ss.berris.terminal.TerminalActivity
import com.ss.testing.LauncherRule
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InstantRunWebFragmentTest {

    @get:Rule
    val rule = LauncherRule()

    /**
     * Builds the activity from the intent that `from` last started, so it must run right after the
     * click that starts it.
     */
    private fun <A : Activity> start(c: Class<A>, from: Activity) = Robolectric.buildActivity(c, shadowOf(from).nextStartedActivity).setup()

    // the TerminalActivity is returned untracked: the caller destroys it or tracks it
    private fun open(home: Activity): Triple<ActivityController<TerminalActivity>, RecyclerView, RecyclerView> {
        home.findViewById<View>(R.id.btn_settings).performClick()
        rule.dialog().findViewById<View>(R.id.btn_more).performClick()
        val page = rule.track(start(ConfigsPage::class.java, home)).get()
        val list = rule.lay(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView)
        // Row 0 of the configs list opens the instant-run page in a new TerminalActivity.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val c = start(TerminalActivity::class.java, page)
        val v = c.get().supportFragmentManager.fragments[0].view!!
        return Triple(c, v.findViewById(R.id.unselected), rule.lay(v.findViewById(R.id.selected)))
    }

    private fun row(list: RecyclerView, i: Int) = rule.lay(list).findViewHolderForAdapterPosition(i)!!

    @Suppress("UNCHECKED_CAST")
    private fun titles(list: RecyclerView) = (list.adapter as BaseQuickAdapter<InstantRunItem, *>).data.map { it.title() }

    private fun saved() = InstantRunFactory.getInstantRun().map { it.title }

    @Test
    fun pickDeleteAddDragAndLeave() {
        val home = rule.launch()
        // The saved default shows as selected and is left out of the unselected list, which ends
        // with an empty-title entry for a custom URL.
        InstantRunWebFragment.getDefaultEntities(home)[1].save()
        val (c, un, sel) = open(home)
        assertEquals(listOf("Google", "Amazon", ""), titles(un))
        rule.tap(un, 0)
        assertEquals(listOf("Play", "Google"), titles(sel))
        assertEquals(listOf("Play", "Google"), saved())
        row(sel, 0).itemView.findViewById<View>(R.id.btn_delete).performClick()
        assertEquals(listOf("Play", "Amazon", ""), titles(un))
        assertEquals(listOf("Google"), saved())
        // The empty and "www" inputs are rejected with a toast and leave both lists unchanged,
        // which gives the two toasts asserted below. The bing URL is added with the title
        // "bing.com".
        for (url in listOf("", "www", "https://www.bing.com/search?q=")) {
            rule.tap(un, 2)
            rule.dialog().findViewById<EditText>(R.id.config_input_input).setText(url)
            rule.dialog().findViewById<View>(R.id.config_input_btn_done).performClick()
            if (url.length < 4) assertEquals(listOf("Google", "Google"), titles(sel) + saved())
        }
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("URL invalid", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Google", "bing.com"), titles(sel))
        // Calls onMove directly to move row 1 above row 0 instead of simulating a drag gesture.
        ItemDragCallback(sel.adapter as BaseItemDraggableAdapter<*, *>).onMove(sel, row(sel, 1), row(sel, 0))
        c.pause().stop().destroy()
        // The reordered list is stored on leaving, with a single change event.
        assertEquals(1, rule.posted<InstantRunChangeEvent>().size)
        assertEquals(listOf("bing.com", "Google"), saved())
        rule.idle(2000)
        home.inputTextView.text = "x"
        home.inputTextView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        rule.idle(1100)
        // The typed text is appended to the URL of the first saved run.
        assertEquals("https://www.bing.com/search?q=x", shadowOf(home).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun moreMenuOnlyWithAStoredDefaultAndItClearsIt() {
        val home = rule.launch()
        InstantRunWebFragment.getDefaultEntities(home).take(2).forEach { it.save() }
        val prefs = home.getSharedPreferences(home.packageName, 0)
        // The "asDefault$" key for the Google host marks that entry as default, so only its row
        // shows the more button.
        prefs.edit().putString("asDefault\$www.google.com", "x").commit()
        val (c, _, sel) = open(home)
        rule.track(c)
        val more = { i: Int -> row(sel, i).itemView.findViewById<View>(R.id.btn_more) }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(more(0).visibility, more(1).visibility))
        more(0).performClick()
        val lv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        lv.performItemClick(lv, 0, 0)
        assertEquals(View.GONE, more(0).visibility)
        assertNull(prefs.getString("asDefault\$www.google.com", null))
    }
}
