/*
 * Robolectric tests for the tutorial pages that let the user try a console style, text look,
 * result view, keyboard style, widget or terminal font. save() seeds the preferences so that skip
 * has known values to post back. The tests cover preview and skip, and applying through the fail,
 * ad and free routes. They also cover the first-start sequence of steps, skipping everything, and
 * the free-premium offer after applying.
 */
package com.ss.berris.popup

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.hacker.launcher.matrix2.R
import com.ss.arison.FontChangedEvent
import com.ss.arison.event.ConsoleWidgetChangedEvent
import com.ss.arison.event.TextSizeChangedEvent
import com.ss.arison.events.ConsoleStyleEvent
import com.ss.arison.events.TypefaceEvent
import com.ss.arison.result.horizontal.ResultViewEvent
import com.ss.berris.configs.events.KeyboardColorEvent
import com.ss.berris.configs.events.KeyboardStyleEvent
import com.ss.berris.store.GoPremiumDialog
import com.ss.berris.store.GoPremiumFreeActivity
import com.ss.common.ads.StandInAds
import com.ss.testing.LauncherRule
import indi.shinado.piping.bill.PurchaseItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @get:Rule
    val rule = LauncherRule()

    /**
     * Returns the last event of type T posted through the rule, or null if there is none.
     */
    private inline fun <reified T> last(): T? = rule.posted<T>().lastOrNull()

    /**
     * Each Case pairs a page factory with the row to tap and the unlock key (null means premium is
     * used instead). It also holds a reader of the latest preview events with the values expected
     * after the tap and after skip, a reader of stored preferences with the value applying should
     * store, and whether applying calls back.
     */
    private class Case(
        val make: (Activity) -> TutorialDialog, val pos: Int, val unlock: String?,
        val preview: () -> Any?, val shown: Any?, val reverted: Any?, val stored: () -> Any?, val saved: Any?, val reports: Boolean = true
    )

    private lateinit var home: Activity
    private fun prefs() = home.getSharedPreferences("internal_configs", 0)
    /**
     * Raw stored value of any type, or null when absent.
     */
    private fun pref(k: String) = prefs().all[k]

    /**
     * For example, the console style page taps row 4 and previews style 4; skip posts back the 1
     * written by save(), and applying stores 4. The keyboard page reverts to the saved button
     * colour 0x123 and style 0, since save() removes keyboard_style. Its reports flag is false, so
     * applying is expected to make no callback.
     */
    private fun cases() = listOf(
        Case({ ConsoleStylePage(it, true, null) }, 4, "console", { last<ConsoleStyleEvent>()?.style }, 4, 1, { pref("console_style") }, 4),
        Case({ TextAppearanceTutorialDialog(it, true, null) }, 1, null,
            { listOf(last<TypefaceEvent>()?.typeface, last<TextSizeChangedEvent>()?.size) }, listOf("digital.ttf", 12), listOf("ubuntu.ttf", 9),
            { listOf(pref("terminal_typeface"), last<FontChangedEvent>()?.font, pref("text_size")) }, listOf("digital.ttf", "digital.ttf", 12)),
        Case({ ResultStylePage(it, true, null) }, 3, "result", { last<ResultViewEvent>()?.style }, 3, 2, { pref("result_view") }, 3),
        Case({ KeyboardStylePage(it, true, null) }, 3, "keyboard",
            { listOf(last<KeyboardColorEvent>()?.color, last<KeyboardStyleEvent>()?.style) }, listOf(Color.WHITE, 3), listOf(0x123, 0),
            { listOf(pref("keyboard_style"), pref("keyboard_text_color")) }, listOf(3, Color.WHITE), false),
        Case({ WidgetTutorialDialog(it, true, null) }, 1, null, { last<ConsoleWidgetChangedEvent>()?.widgetId }, 2, 3, { pref("console_widget_id") }, 2),
    )

    /**
     * Used only in the apply test, with the unlock key "typeface".
     */
    private val fontPage = Case({ TerminalFontPage(it, true, null) }, 1, "typeface", { last<TypefaceEvent>()?.typeface }, "digital.ttf", "ubuntu.ttf",
        { pref("terminal_typeface") }, "digital.ttf")

    /**
     * Written synchronously with commit; every value differs from what the tapped rows preview.
     */
    private fun save() = prefs().edit().putInt("console_style", 1).putInt("result_view", 2).putInt("console_widget_id", 3)
        .putInt("text_size", 9).putString("terminal_typeface", "ubuntu.ttf").putInt("keyboard_button_color", 0x123)
        .remove("keyboard_style").remove("keyboard_text_color").commit()

    private fun open(c: Case, results: MutableList<Boolean>): TutorialDialog {
        val page = c.make(home)
        page.showWithCallback(false) { applied, _, _ -> results += applied }
        // Pages with a wheel picker get value 7 through the private setValueInternal with notify
        // set to true, so the change listener fires as it would for a user scroll.
        page.findView(R.id.wheelPicker)?.let {
            ReflectionHelpers.callInstanceMethod<Any>(NumberPicker::class.java, it, "setValueInternal", from(Int::class.java, 7), from(Boolean::class.java, true))
        }
        rule.tap(page.findView(R.id.tutorial_rv) as RecyclerView, c.pos)
        return page
    }

    private fun lit(page: TutorialDialog, pos: Int): Boolean {
        val rv = page.findView(R.id.tutorial_rv) as RecyclerView
        // Measured and laid out by hand so that the view holder for pos exists.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.item_boundary).visibility == View.VISIBLE
    }

    @Test
    fun eachPageHighlightsAndPreviewsAClickAndSkipPostsTheSavedValueBack() {
        home = rule.launch()
        save()
        for (c in cases()) {
            val results = mutableListOf<Boolean>()
            val page = open(c, results)
            assertTrue(lit(page, c.pos))
            assertEquals(c.shown, c.preview())
            page.findView(R.id.btn_skip)!!.performClick()
            rule.idle()
            // Skip clears the highlight, posts the saved values back and reports false exactly
            // once.
            assertFalse(lit(page, c.pos))
            assertEquals(c.reverted, c.preview())
            assertEquals(listOf(false), results)
        }
    }

    @Test
    fun applySavesWhenUnlockedOrAfterTheRewardedAdOnly() {
        home = rule.launch()
        for (c in cases() + fontPage) {
            for (route in listOf("fail", "ad", "free")) {
                save()
                // Ads load only on the ad route. The free route relies on premium or on an
                // unlocked_items entry such as "console;".
                StandInAds.failToLoad = route != "ad"
                if (route == "free") {
                    if (c.unlock == null) BillingManager.setTestPurchase(PurchaseItem("premium"))
                    else prefs().edit().putString("unlocked_items", c.unlock + ";").commit()
                }
                val results = mutableListOf<Boolean>()
                open(c, results).findView(R.id.btn_earn_points)!!.performClick()
                rule.idle(3000)
                if (route == "fail") {
                    // Without an ad or an unlock, nothing is stored and the callback never runs.
                    assertNotEquals(c.saved, c.stored())
                    assertEquals(listOf<Boolean>(), results)
                } else {
                    // The route name is the assertion message, so a failure shows which route
                    // broke.
                    assertEquals(route, c.saved, c.stored())
                    assertEquals(if (c.reports) listOf(true) else listOf(), results)
                }
                // Billing and preferences persist across iterations, so each route resets them.
                BillingManager.setTestPurchase(null)
                prefs().edit().remove("unlocked_items").commit()
            }
        }
    }

    private fun showAll() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun firstStartRunsTheStepsInOrderAndALaterStartNone() {
        // With an animated launch, no dialog shows until the tutorial starts after the idle.
        rule.launch(animate = true)
        assertTrue(showAll().isEmpty())
        rule.idle(3000)
        val steps = mutableListOf<String>()
        repeat(5) { i ->
            val d = rule.dialog()
            // Keeps the last four characters of each title, the step counter, for comparison with
            // the expected sequence below.
            steps += d.findViewById<TextView>(R.id.tutorial_title).text.takeLast(4).toString()
            assertEquals(i == 2, d.findViewById<View?>(R.id.wheelPicker) != null)
            if (i == 0) {
                rule.tap(d.findViewById(R.id.tutorial_rv), 1)
                // The first step applies row 1, and every later step is skipped.
                d.findViewById<View>(R.id.btn_earn_points).performClick()
            } else d.findViewById<View>(R.id.btn_skip).performClick()
            rule.idle(3000)
        }
        assertEquals(listOf("1/5)", "2/5)", "4/5)", "5/5)", "6/5)"), steps)
        assertTrue(showAll().isEmpty())
        // A second launch shows nothing, so completion survives a new activity.
        rule.launch(animate = true)
        rule.idle(3000)
        assertTrue(showAll().isEmpty())
    }

    @Test
    fun skipAllEndsTheTutorial() {
        rule.launch(animate = true)
        rule.idle(3000)
        // Skip on the first step ends the tutorial, both here and on later launches.
        rule.dialog().findViewById<View>(R.id.btn_skip).performClick()
        rule.idle(3000)
        assertTrue(showAll().isEmpty())
        rule.launch(animate = true)
        rule.idle(3000)
        assertTrue(showAll().isEmpty())
    }

    @Test
    fun appliedWidgetOffersPremiumUnderTheLimit() {
        home = rule.launch()
        BillingManager.setTestPurchase(PurchaseItem("premium"))
        home.getSharedPreferences("remote_config", 0).edit().putString("free_premium_enabled", "true").putString("free_premium_limit", "2").commit()
        for (shown in listOf(2, 1)) {
            // Only one of the two displayed counts is below the limit of 2, so applying the widget
            // page twice yields exactly one GoPremiumDialog.
            prefs().edit().putInt("displayed_free_premium_v2", shown).commit()
            open(cases().last(), mutableListOf()).findView(R.id.btn_earn_points)!!.performClick()
            rule.idle(5000)
        }
        val offer = ShadowDialog.getShownDialogs().filterIsInstance<GoPremiumDialog>().distinct().single()
        assertTrue(offer.isShowing)
        BillingManager.setTestPurchase(null)
        // With the purchase cleared, the pay button leaves the offer open, while btn_go_premium
        // closes it and starts GoPremiumFreeActivity.
        offer.findViewById<View>(R.id.btn_go_premium_pay).performClick()
        assertTrue(offer.isShowing)
        offer.findViewById<View>(R.id.btn_go_premium).performClick()
        rule.idle()
        assertFalse(offer.isShowing)
        assertEquals(GoPremiumFreeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
