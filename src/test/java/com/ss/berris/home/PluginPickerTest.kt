/*
 * Robolectric tests for the plugin picker sheet opened by tapping plugin_area on the home screen,
 * which lists every id from PluginRegistry. Picking an unlocked plugin, or one covered by premium
 * or a rewarded ad, stores its id in slot 1 of PluginSlotStore and shows its icon. For other
 * plugins an ad or purchase dialog decides the outcome. Remote config is faked through the
 * "remote_config" preferences, ads through StandInAds flags and billing through BillingManager
 * test hooks.
 */
package com.ss.berris.home

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.BillingConfig
import billing.BillingManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hacker.launcher.matrix2.R
import com.ss.arison.plugins.PluginIcons
import com.ss.arison.plugins.PluginItem
import com.ss.arison.plugins.PluginRegistry
import com.ss.arison.plugins.PluginSlotStore
import com.ss.berris.HomeEvent
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.ads.StandInAds
import com.ss.terminal.A3isTerminalHome
import com.ss.testing.LauncherRule
import indi.shinado.piping.bill.PurchaseItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginPickerTest {

    @get:Rule
    val rule = LauncherRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Commits synchronously so the value is in place before the next read.
     */
    private fun remote(key: String, value: String) = app.getSharedPreferences("remote_config", 0).edit().putString(key, value).commit()

    /**
     * In the assertions, -1 means nothing has been applied to slot 1.
     */
    private fun stored() = PluginSlotStore(app).getPluginId(1)

    private fun shown(home: Home) = shadowOf(home.findViewById<ImageView>(R.id.plugin_area).drawable).createdFromResId

    /**
     * Advances 2000 ms after launch before a test taps anything.
     */
    private fun home() = rule.launch().also { rule.idle(2000) }

    /** Taps the plugin area, then the plugin at position; returns the sheet. */
    private fun pick(home: A3isTerminalHome, position: Int): Dialog {
        home.findViewById<View>(R.id.plugin_area).performClick()
        val sheet = rule.dialog()
        rule.tap(sheet.findViewById(R.id.recyclerView), position)
        return sheet
    }

    private fun click(id: Int) {
        rule.dialog().findViewById<View>(id).performClick()
        rule.idle(500)
    }

    @Test
    fun accessiblePluginIsAppliedAndClosesTheSheet() {
        // With ads failing, position 1 still applies, so its plugin needs no ad.
        StandInAds.failToLoad = true
        val home = home()
        home.findViewById<View>(R.id.plugin_area).performClick()
        val sheet = rule.dialog() as BottomSheetDialog
        rule.idle(200)
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(PluginRegistry.ids(), (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as PluginItem).id })
        rule.tap(list, 1)
        assertEquals(2, stored())
        assertEquals(PluginIcons.getIconRes(2), shown(home))
        assertFalse(sheet.isShowing)
        // Marking "plugin7" as unlocked lets position 5 apply at once and close the sheet.
        UnlockConfigs(app).addUnlockedItem("plugin7")
        assertFalse(pick(home, 5).isShowing)
        assertEquals(7, stored())
        // A premium purchase applies the plugin at position 2 without an ad.
        BillingManager.setTestPurchase(PurchaseItem("premium"))
        pick(home, 2)
        assertEquals(3, stored())
    }

    @Test
    fun lockedPluginWithAdUnlockIsAppliedOnlyWhenApplied() {
        val home = home()
        StandInAds.failToLoad = true
        val sheet = pick(home, 2)
        rule.idle(500)
        // Cancelling the ad dialog stores nothing and keeps the sheet open for another pick.
        click(R.id.btn_cancel)
        assertEquals(-1, stored())
        assertTrue(sheet.isShowing)
        // Once ads load, the same tap earns the reward and applies id 3.
        StandInAds.failToLoad = false
        rule.tap(sheet.findViewById(R.id.recyclerView), 2)
        rule.idle(500)
        assertEquals(3, stored())
        assertEquals(PluginIcons.getIconRes(3), shown(home))
        assertFalse(sheet.isShowing)
    }

    @Test
    fun unpaidPreviewIsResolvedByTheAdDialog() {
        remote("ad_unlock_enabled", "false")
        BillingManager.setTestPrice("$5")
        val home = home()
        val sheet = pick(home, 2)
        // With ad unlock disabled, the tap previews icon 3 on home without storing it.
        assertEquals(PluginIcons.getIconRes(3), shown(home))
        assertEquals(-1, stored())
        rule.idle(1000)
        assertEquals("$5 Purchase", sheet.findViewById<TextView>(R.id.button_ctv).text.toString())
        click(R.id.btn_earn_points)
        assertFalse(sheet.isShowing)
        // Dismissing the remaining dialog ends the preview, which posts PREVIEW_END and leaves 0
        // in the slot.
        rule.dialog().dismiss()
        rule.idle()
        assertEquals(0, stored())
        assertTrue(rule.posted<HomeEvent>().any { it.type == HomeEvent.PREVIEW_END })
        pick(home, 3)
        // Two clicks on the dialog for position 3 are needed before id 4 is stored.
        click(R.id.btn_earn_points)
        click(R.id.btn_earn_points)
        assertEquals(4, stored())
    }

    @Test
    fun accessiblePluginPickedAfterALockedPreviewStays() {
        remote("ad_unlock_enabled", "false")
        val home = home()
        val sheet = pick(home, 2)
        // Tapping an accessible plugin while a locked one is previewed replaces the preview, and
        // the later dismiss keeps it.
        rule.tap(sheet.findViewById(R.id.recyclerView), 1)
        assertFalse(sheet.isShowing)
        rule.dialog().dismiss()
        rule.idle()
        assertEquals(2, stored())
        assertEquals(PluginIcons.getIconRes(2), shown(home))
    }

    @Test
    fun recordedPurchaseAppliesAndTrialIsStored() {
        remote("ad_unlock_enabled", "false")
        remote("show_trial", "true")
        val home = home()
        val sheet = pick(home, 4)
        rule.idle(1000)
        assertEquals("Start free trial", sheet.findViewById<TextView>(R.id.button_ctv).text.toString())
        // With show_trial on, the button offers a trial; a recorded "premium_trial" purchase then
        // applies id 5 and sets trial_started.
        BillingManager.setTestPurchase(PurchaseItem("premium_trial"))
        click(R.id.btn_earn_points)
        assertFalse(sheet.isShowing)
        assertEquals(5, stored())
        assertTrue(app.getSharedPreferences("internal_configs", 0).getBoolean("trial_started", false))
        assertEquals(1, rule.posted<PurchaseEvent>().size)
    }

    @Test
    fun premiumPriceIsQueriedOnlyWhenNotCached() {
        val home = home()
        home.findViewById<View>(R.id.plugin_area).performClick()
        // There is no test price yet, so nothing is cached. The first price seen ($3) is kept, and
        // the later $4 is not queried.
        assertEquals("", BillingConfig.premiumPrice())
        BillingManager.setTestPrice("$3")
        home.findViewById<View>(R.id.plugin_area).performClick()
        assertEquals("$3", BillingConfig.premiumPrice())
        BillingManager.setTestPrice("$4")
        home.findViewById<View>(R.id.plugin_area).performClick()
        assertEquals("$3", BillingConfig.premiumPrice())
    }
}
