/*
 * Robolectric tests for the two unlock flows on home. watchAdToUnlock shows a dialog and reports
 * an IConfigBridge status. tryFreeUnlock reports true or false through a StatusCallback and
 * records the key in UnlockConfigs. Every callback value lands in out, in order. Outcomes are
 * steered by StandInAds failure flags, test purchases and remote config keys such as
 * applyOnRewarded, showAdOnDismiss, updateOnAdFailure and applyOnAdFailure.
 */
package com.ss.berris.store

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import billing.BillingManager
import com.hacker.launcher.matrix2.R
import com.ss.arison.plugins.PluginIcons
import com.ss.berris.home.StatusCallback
import com.ss.berris.home.UpdateHelper
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.ads.StandInAds
import com.ss.testing.LauncherRule
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bridge.IConfigBridge.Status.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnlockTest {

    @get:Rule
    val rule = LauncherRule()
    /**
     * Lazy, so the launch happens inside a test after the rule has been applied.
     */
    private val home by lazy { rule.launch() }
    private val out = mutableListOf<Any>()

    /**
     * Commits each pair to the "remote_config" preferences in one edit.
     */
    private fun remote(vararg kv: Pair<String, String>) =
        home.getSharedPreferences("remote_config", 0).edit().apply { kv.forEach { putString(it.first, it.second) } }.commit()

    private fun watch(from: String): Dialog {
        home.watchAdToUnlock(from, "", false) { out.add(it) }
        return rule.dialog()
    }

    private fun click(d: Dialog, id: Int) {
        d.findViewById<View>(id).performClick()
        rule.idle(2000)
    }

    private fun unlock(key: String): Dialog {
        home.tryFreeUnlock(true, key, StatusCallback { out.add(it) })
        // Idles after fetching the dialog so that work queued by the unlock runs before the
        // assertions.
        return rule.dialog().also { rule.idle() }
    }

    private fun unlocked() = UnlockConfigs(home).getUnlockedItems()

    @Test
    fun watchedAdAppliesAtOnce() {
        val d = watch("theme")
        assertNotNull(d.findViewById(R.id.preview))
        click(d, R.id.btn_earn_points)
        // With the default config, the reward applies at once and closes the dialog.
        assertEquals(listOf(APPLIED), out)
        assertFalse(d.isShowing)
    }

    @Test
    fun rewardWithoutApplyOnRewardedTypesReadyHintThenEnablesApply() {
        remote("applyOnRewarded" to "false")
        val d = watch("theme")
        click(d, R.id.btn_earn_points)
        // With applyOnRewarded off, the reward only shows a ready hint, and a second click
        // applies.
        assertEquals(home.getString(R.string.ready_to_apply), d.findViewById<TextView>(R.id.hint_ctv).text.toString())
        assertTrue(d.isShowing && out.isEmpty() && d.findViewById<View>(R.id.btn_earn_points).isEnabled)
        click(d, R.id.btn_earn_points)
        assertEquals(listOf(APPLIED), out)
    }

    @Test
    fun failedAdAndDismissOutcomes() {
        remote("showAdOnDismiss" to "true")
        StandInAds.failToLoad = true
        click(watch("theme"), R.id.btn_earn_points)
        StandInAds.failToLoad = false
        watch("theme").cancel()
        rule.idle()
        // With applyOnRewarded off, cancelling after a reward reports REWARDED.
        remote("applyOnRewarded" to "false")
        val d = watch("theme")
        click(d, R.id.btn_earn_points)
        d.cancel()
        rule.idle()
        // no interstitial loaded: AD_NOT_DISPLAYED; one loaded: shown, then the status once
        assertEquals(listOf(FAILED, AD_NOT_DISPLAYED, REWARDED), out)
    }

    @Test
    fun goPremiumUnpaidStaysOpenPaidIsPurchased() {
        val d = watch("theme")
        click(d, R.id.btn_go_premium)
        // Without a purchase, the button leaves the dialog open and reports nothing.
        assertTrue(d.isShowing && out.isEmpty())
        BillingManager.setTestPurchase(PurchaseItem("premium"))
        click(d, R.id.btn_go_premium)
        assertEquals(listOf(PURCHASED), out)
    }

    @Test
    fun removeAdRewardShowsAdsRemovedDialog() {
        val d = watch("removeAd")
        assertEquals("Watch an ad to remove ads for 24 hours", d.findViewById<TextView>(R.id.watch_ad_tv).text.toString())
        click(d, R.id.btn_earn_points)
        val removed = rule.dialog()
        // The reward swaps this dialog for an ads-removed dialog, and APPLIED is in out once that
        // dialog is confirmed.
        assertTrue(removed.isShowing && !d.isShowing)
        assertEquals("Ads removed for 24 hours", removed.findViewById<TextView>(R.id.console_ad_removed_tv).text.toString())
        click(removed, R.id.btn_ok)
        assertFalse(removed.isShowing)
        assertEquals(listOf(APPLIED), out)
    }

    @Test
    fun unlockListsThemesAndAPickEndsAsAdDisabled() {
        val d = watch("unlock")
        rule.tap(d.findViewById(R.id.themeRv), 0)
        // Picking a theme from the list reports AD_DISABLED and closes the dialog.
        assertEquals(listOf(AD_DISABLED), out)
        assertFalse(d.isShowing)
    }

    @Test
    fun freeUnlockAppliesAfterRewardVideoAndSavesKey() {
        val d = unlock("plugin1")
        // The unlock dialog shows slot 2 with the icon of its default id from resources.
        val slot2 = PluginIcons.getIconRes(home.resources.getInteger(R.integer.slot2_default_id))
        assertEquals(slot2, shadowOf(d.findViewById<ImageView>(R.id.plugin2).drawable).createdFromResId)
        assertEquals(listOf(true), out)
        assertFalse(d.isShowing)
        // Unlocked keys are kept as a ';'-terminated string.
        assertEquals("plugin1;", unlocked())
    }

    @Test
    fun failedRewardVideoFallsBackToInterstitial() {
        // A failing reward video falls back to an interstitial whose dialog shows a theme preview,
        // and the unlock still succeeds.
        StandInAds.failRewardVideo = true
        val d = unlock("console")
        assertNotNull(d.findViewById(R.id.theme_preview))
        assertEquals(listOf(true), out)
        assertEquals("console;", unlocked())
    }

    @Test
    fun bothAdsFailingFollowRemoteConfig() {
        StandInAds.failToLoad = true
        val d = unlock("console")
        // When every ad fails, a toast shows and the dialog stays open and enabled for a retry.
        assertEquals(home.getString(R.string.failed), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing && out.isEmpty() && d.findViewById<View>(R.id.btn_earn_points).isEnabled)
        click(d, R.id.btn_cancel)
        remote("updateOnAdFailure" to "true")
        val e = unlock("console")
        // updateOnAdFailure closes the unlock dialog and opens an update dialog instead.
        assertFalse(e.isShowing)
        assertNotNull(rule.dialog().findViewById(R.id.btn_update))
        remote("applyOnAdFailure" to "true")
        unlock("keyboard")
        // Cancel and the update route each report false, while applyOnAdFailure unlocks and
        // reports true.
        assertEquals(listOf(false, false, true), out)
        assertEquals("keyboard;", unlocked())
    }

    @Test
    fun updateUrlIsOneOfTheValuesAndItsDialogOpensIt() {
        remote("update_url" to "a;b")
        val h = UpdateHelper(home)
        // getUpdateUrl picks one of the ';'-separated values, and 40 draws are expected to reach
        // both.
        assertEquals(setOf("a", "b"), (1..40).map { h.getUpdateUrl() }.toSet())
        remote("update_url" to "https://x.org")
        h.showUpdateDialog("t")
        val d = rule.dialog()
        click(d, R.id.btn_update)
        // Update opens the URL as intent data and closes the dialog.
        assertEquals("https://x.org", shadowOf(home).nextStartedActivity.dataString)
        assertFalse(d.isShowing)
    }
}
