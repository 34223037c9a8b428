/*
 * Shows a rewarded-ad offer dialog whose layout, texts and images depend on the from() value, and
 * reports one final IConfigBridge.Status to the callback given to showWithCallback. Ad lifecycle
 * overrides, button clicks and the theme and purchase callbacks all write the shared status field,
 * usually right before close(). onDismiss then reads that field to pick the outcome. Unfinished
 * outcomes fall back to a free-apply dialog, an interstitial preloaded in onAdLoaded, or
 * AD_NOT_DISPLAYED. The earn-points button first starts the rewarded ad; after a reward it is
 * rebound to apply.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import billing.PurchaseFlow
import billing.RewardedAdDialog
import billing.UnlockPolicy

import com.hacker.launcher.matrix2.R
import com.ss.arison.plugins.PluginIcons
import com.ss.arison.plugins.PluginSlotStore
import com.ss.berris.ads.AdIds
import com.ss.berris.ads.AdRules
import com.ss.berris.analytics.Analytics
import com.ss.berris.analytics.AdTracker
import com.ss.berris.home.Home
import com.ss.berris.purchase.PurchaseResult
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd
import com.ss.views.CodingTextView

import config.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class EarnPointsDialog constructor(
        activity: Activity,
        from: String,
        private val preview: String,
        preload: Boolean = false,
        listener: InterstitialAd? = null
) : RewardedAdDialog(activity, from, preload, indi.shinado.piping.pipes.R.style.MGDialog, false, listener) {

    private val configs: InternalConfigs = InternalConfigs(activity)
    private val tracker: AdTracker = AdTracker(activity)
    /**
     * Stays a no-op unless showWithCallback runs, so calling showDialogContent directly shows the
     * dialog but reports no outcome.
     */
    private var resultCallback: (IConfigBridge.Status) -> Unit = { }
    /**
     * Set only from the load listener's onLoaded, so it stays null until an interstitial has
     * finished loading.
     */
    private var ad: InterstitialAd? = null
    /**
     * Holds the latest outcome; onDismiss and the interstitial close listener report whatever
     * value it has when they run.
     */
    protected var status = IConfigBridge.Status.NONE
    private var hintShown = false // 防止重复弹hint

    /**
     * Subclasses return true to route dismissal without an outcome, and the display-limit case in
     * showDialogContent, to ApplyForFreeDialog.
     */
    open fun canApplyForFree(): Boolean = false

    override fun onAdLoading() {
        status = IConfigBridge.Status.LOADING
        super.onAdLoading()
    }

    override fun onAdFailed() {
        status = IConfigBridge.Status.FAILED
        super.onAdFailed()
    }

    override fun onCampaignDisplayed() {
        status = IConfigBridge.Status.CAMPAIGN_DISPLAYED
        super.onCampaignDisplayed()
    }

    override fun onDismiss() {
        super.onDismiss()
        log("on dismiss -> $status")
        val showAdOnDismiss = RemoteConfig().getBoolean(RemoteConfig.showAdOnDismiss())
        // APPLIED, PURCHASED, FAILED, CAMPAIGN_DISPLAYED and AD_DISABLED count as final and are
        // passed through unchanged; any other status, such as NONE, LOADED, WATCHED or REWARDED,
        // means the offer was left unfinished.
        when (status) {
            IConfigBridge.Status.APPLIED,
            IConfigBridge.Status.PURCHASED,
            IConfigBridge.Status.FAILED,
            IConfigBridge.Status.CAMPAIGN_DISPLAYED,
            IConfigBridge.Status.AD_DISABLED -> resultCallback(status)
            else -> {
                log("try display ad: $status")
                // Free apply wins over the remote-config interstitial; if neither applies the
                // caller gets AD_NOT_DISPLAYED.
                when {
                    canApplyForFree() -> applyForFree()
                    showAdOnDismiss -> displayAd()
                    else -> resultCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
                }
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Set after super so WATCHED replaces any earlier status; for "applyKeyboard" this means a
        // closed ad without onRewarded reaches onDismiss as unfinished.
        status = IConfigBridge.Status.WATCHED
        when (from()) {
            "applyKeyboard" -> {
                close()
            }
            else -> {
                // The reward-not-finished hint is typed at most once per dialog even if the ad is
                // closed several times.
                if (!hintShown) {
                    hintShown = true
                    (findViewById(R.id.hint_ctv) as CodingTextView?)?.typeText(
                            context().getString(R.string.reward_not_finish),
                            CodingTextView.defaultSpeed()
                    ) { noOp() }
                }
            }
        }
    }

    override fun onRewarded() {
        // For the default branch with applyOnRewarded off, REWARDED stays in status, so a dismiss
        // before pressing apply still counts as unfinished.
        status = IConfigBridge.Status.REWARDED
        when (from()) {
            "applyKeyboard" -> {
                status = IConfigBridge.Status.APPLIED
                close()
            }
            "removeAd" -> {
                // A separate dialog is shown to confirm ad removal; it is not tied to this
                // dialog's dismissal.
                val dlg = Dialog(context(), indi.shinado.piping.pipes.R.style.MGDialog)
                dlg.setContentView(R.layout.dialog_ads_removed_by_ads)
                dlg.show()

                dlg.findViewById<TextView>(R.id.console_ad_removed_tv)
                        .setText(Html.fromHtml(
                                context().getString(
                                        R.string.msg_console_ad_removed,
                                        RemoteConfig().getInt(context(), RemoteConfig.removeAdDuration(), RemoteConfig.removeAdDurationDefault())
                                )
                        ))
                dlg.findViewById<View>(R.id.btn_ok).setOnClickListener { dlg.dismiss() }

                // APPLIED is set before close() so the dismissal handling reports it.
                status = IConfigBridge.Status.APPLIED
                close()
            }
            else -> {
                if (RemoteConfig().getBoolean(RemoteConfig.applyOnRewarded())) {
                    status = IConfigBridge.Status.APPLIED
                    close()
                } else {
                    // The button is disabled while the ready hint types, then re-enabled with the
                    // apply text and rebound to onApplyClick; without the hint view it is enabled
                    // at once.
                    findViewById(R.id.btn_earn_points)?.isEnabled = false
                    val ctv = findViewById(R.id.hint_ctv) as CodingTextView?
                    if (ctv != null) {
                        ctv.typeText(
                                context().getString(R.string.ready_to_apply),
                                CodingTextView.defaultSpeed()
                        ) { reenableButton() }
                    } else {
                        enableButton()
                    }
                }
            }
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // After loading the rewarded ad, an interstitial is also preloaded for non-premium users
        // when AdRules allows it, so displayAd can show it on dismiss.
        status = IConfigBridge.Status.LOADED
        if (!isPremium() && AdRules.canLoad(placement(), AdIds.interstitialType())) {
            log("load interstitial ad")
            loadInterstitialAd()
        }
    }

    /**
     * Types the label first and only then enables and rebinds the earn-points button, so it cannot
     * be pressed mid-animation.
     */
    fun enableButton(textRes: Int = R.string.apply) {
        (findViewById(R.id.button_ctv) as CodingTextView?)?.typeText(
                context().getString(textRes),
                CodingTextView.defaultSpeed()
        ) { enableEarnPoints() }
    }

    open fun showDialogContent() {
        Analytics.logEvent(hostActivity(), "f_${from()}_show")
        log("doShow")

        // With a limit of 2 and 2 recorded displays, the dialog layout is skipped entirely and
        // ApplyForFreeDialog is shown instead.
        if (canApplyForFree() && hasReachedDisplayLimit()) {
            applyForFree()
            return
        }

        // Unlisted from() values fall back to the themes layout; views looked up below may be
        // missing in some layouts, hence the nullable casts.
        val res: Int = when (from()) {
            "keyboard"      -> R.layout.dialog_earn_point_4_keyboard
            "unlock"        -> R.layout.dialog_earn_point_to_unlock
            "previewTheme",
            "previewPlugin",
            "previewWidget" -> R.layout.dialog_earn_point_4_limited_time_offer
            "removeAd"      -> R.layout.dialog_remove_ad_by_ad
            "widget"        -> R.layout.dialog_earn_point_4_widgets
            "applyKeyboard" -> R.layout.dialog_loading_rewarded_ads
            "plugin1",
            "plugin2"       -> R.layout.dialog_earn_point_4_plugins_v3
            "unlock1",
            "unlock2"       -> R.layout.dialog_earn_point_4_the_other_plugin
            else            -> R.layout.dialog_earn_point_4_themes
        }

        setLayout(res)

        (findViewById(R.id.offer_time) as TextView?)?.let { tv ->
            val fmt = SimpleDateFormat("MM-dd", Locale.getDefault())
            // Builds a window from one day before to one day after now, each shown as month-day
            // followed by a fixed 09:00 in the default locale.
            val yesterday = fmt.format(Date(System.currentTimeMillis() - 24L * 3600 * 1000)) + " 09:00"
            val tomorrow = fmt.format(Date(System.currentTimeMillis() + 24L * 3600 * 1000)) + " 09:00"
            tv.setText(context().getString(R.string.offer_time, yesterday, tomorrow))
        }

        // Requires the host activity to be Home and the layout to contain themeRv; choosing a
        // theme there ends the dialog with AD_DISABLED.
        if ("unlock" == from()) {
            findViewById(R.id.themes)?.visibility = View.VISIBLE
            (hostActivity() as Home).displayThemes(
                    from(),
                    findViewById(R.id.themeRv)!!
            ) {
                status = IConfigBridge.Status.AD_DISABLED
                close()
            }
        }

        if ("removeAd" == from()) {
            (findViewById(R.id.watch_ad_tv) as TextView?)?.setText(
                    Html.fromHtml(
                            context().resources.getString(
                                    R.string.remove_ads_by_watching_ads,
                                    RemoteConfig().getInt(context(), RemoteConfig.removeAdDuration(), RemoteConfig.removeAdDurationDefault())
                            )
                    )
            )
        }

        (findViewById(R.id.preview) as ImageView?)?.let { img ->
            if (preview.isNotEmpty()) {
                WrapImageLoader.getInstance().displayImage(preview, img)
                // Starts the preview 100dp to the left and slides it back to its place over 300
                // ms.
                img.translationX = DisplayUtil.dip2px(context(), -100f).toFloat()
                img.animate()
                        .alpha(1f)
                        .translationX(0f)
                        .setDuration(300)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
            }
        }

        if (arrayOf("plugin1", "plugin2", "unlock1", "unlock2").contains(from())) {
            val slots = PluginSlotStore(hostActivity())
            val target: ImageView
            val other: ImageView
            val slot: Int
            var offset = -100f
            // For "plugin2" or "unlock2" the preview fills plugin2 and plugin1 shows slot 1's
            // current plugin, sliding in from the right; for "plugin1" or "unlock1" it is mirrored
            // with slot 2 and a left start.
            if ("plugin1" != from() && "unlock1" != from()) {
                other = findViewById(R.id.plugin1) as ImageView
                target = findViewById(R.id.plugin2) as ImageView
                offset = 100f
                slot = 1
            } else {
                other = findViewById(R.id.plugin2) as ImageView
                target = findViewById(R.id.plugin1) as ImageView
                slot = 2
            }
            val pluginId = resolveSlotId(slot, slots.getPluginId(slot))
            other.setImageResource(PluginIcons.getIconRes(pluginId))
            WrapImageLoader.getInstance().displayImage(preview, target)
            target.translationX = DisplayUtil.dip2px(context(), offset).toFloat()
            target.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
        }

        if ("unlock" == from()) {
            (findViewById(R.id.hint_tv) as TextView?)?.setText(
                    Html.fromHtml(
                            context().getString(
                                    R.string.unlock_widget_watching_ad,
                                    UnlockPolicy.unlockDuration()
                            )
                    )
            )
        }

        // Listeners are bound after setLayout, since the buttons only exist in the inflated
        // layout.
        bindClickListeners()
        display()

        if ("applyKeyboard" == from()) {
            // The "applyKeyboard" layout is a loading screen, so LOADING is set once it is
            // displayed.
            onAdLoading()
        }
    }

    fun showWithCallback(then: (IConfigBridge.Status) -> Unit) {
        // The callback must be stored before showing, because showDialogContent may call
        // applyForFree immediately and report through it.
        resultCallback = then
        showDialogContent()
    }

    fun bindClickListeners() {

        findViewById(R.id.btn_earn_points)?.setOnClickListener { onEarnPointsClick(it) }
        findViewById(R.id.btn_go_premium)?.setOnClickListener { onGoPremiumClick(it) }
    }

    fun getSelf(): EarnPointsDialog = this

    /**
     * Only APPLIED from ApplyForFreeDialog is passed on and records a campaign display time; any
     * other result becomes AD_NOT_DISPLAYED.
     */
    private fun applyForFree() {
        log("go apply4free")
        ApplyForFreeDialog(hostActivity(), from(), preview)
                .showDialog(false) {
                    log("apply4free -> $it")
                    if (it == IConfigBridge.Status.APPLIED) {
                        resultCallback(IConfigBridge.Status.APPLIED)
                        configs.updateCampaignLastDisplayTime("apply_4_free")
                    } else {
                        resultCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
                    }
                }
    }

    private fun displayAd() {
        // With no loaded interstitial ret is null, which never equals shownCode, so the caller
        // gets AD_NOT_DISPLAYED at once.
        val ret = ad?.show(
                object : InterstitialAd.ShowListener {
                    override fun onShown(ad: InterstitialAd) {
                        // not used here
                    }

                    override fun onClicked(ad: InterstitialAd) {
                        // not used here
                    }

                    override fun onClosed() {
                        // When a shown interstitial closes, the current status is reported, for
                        // example WATCHED or LOADED, not a separate ad result.
                        resultCallback(status)
                    }
                }
        )
        log("displayAd: $ret")
        if (ret != InterstitialAd.shownCode()) {
            resultCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
        }
    }

    private fun enableEarnPoints() {
        findViewById(R.id.btn_earn_points)?.isEnabled = true
        // Replaces the watch-ad listener set in bindClickListeners, so after a reward the same
        // button applies instead of starting another ad.
        findViewById(R.id.btn_earn_points)?.setOnClickListener { onApplyClick(it) }
    }

    private fun onApplyClick(v: View) {
        status = IConfigBridge.Status.APPLIED
        close()
    }

    /**
     * A stored id of -1 means the slot is empty and is replaced by that slot's default id from
     * resources; other ids pass through.
     */
    private fun resolveSlotId(slot: Int, pid: Int): Int =
            if (pid == -1) context().resources.getInteger(
                    if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id
            ) else pid

    private fun onEarnPointsClick(v: View) {
        watchAd()
    }

    private fun onGoPremiumClick(v: View) {
        // Only single or VIP purchases end the dialog as PURCHASED; other results leave it open
        // with its status unchanged.
        PurchaseFlow.start(hostActivity(), from(), preview) {
            if (it == PurchaseResult.PURCHASED_SINGLE ||
                    it == PurchaseResult.PURCHASED_VIP) {
                status = IConfigBridge.Status.PURCHASED
                close()
            }
        }
    }

    private fun loadInterstitialAd() {
        val id = AdIds.interstitialType()
        val adId = AdIds.getAdId(context(), id)
        val interstitial = AdFactory.createInterstitialAd()
        if (interstitial != null) {
            interstitial.load(hostActivity(), adId)
            tracker.trackLoad(id)
            log("loading ad....$id, $adId")
            // The listener is attached after load is called; ad is assigned only on success, so an
            // error leaves any earlier value in place.
            interstitial.setListener(object : InterstitialAd.Listener {
                override fun onError(error: String) {
                    log("ad error: $error")
                    tracker.trackError(id, error)
                }

                override fun onLoaded(loaded: InterstitialAd) {
                    log("ad loaded")
                    tracker.trackLoaded(id)
                    ad = interstitial
                }
            })
        }
    }

    private fun reenableButton() {
        enableButton()
    }

    private fun noOp() {

    }

    /**
     * Compares the stored "apply_4_free" display count with the remote limit, defaulting to 2;
     * equal counts already reach the limit.
     */
    private fun hasReachedDisplayLimit(): Boolean {
        val times = configs.getCampaignDisplayTimes("apply_4_free")
        val limit = RemoteConfig().getInt(context(), RemoteConfig.apply4FreeMaxTimes(), 2)
        return times >= limit
    }
}
