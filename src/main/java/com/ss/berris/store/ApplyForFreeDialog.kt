/*
 * Shows a non-cancelable dialog that offers a free unlock in exchange for watching an ad. The from
 * string picks the layout: one for plugin slots, another for themes and keyboards. Tapping the
 * earn button puts the button into a busy state and loads a rewarded video; if that fails to load,
 * an interstitial is tried instead. A failed interstitial is handled by remote config flags.
 * Closing the rewarded video, or any caller of markApplied, sets status to APPLIED before
 * dismissing. showDialog installs the dismiss listener that reports the final status, which stays
 * NONE on cancel, to the caller.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import billing.EventReporter

import com.hacker.launcher.matrix2.R
import com.ss.arison.plugins.PluginIcons
import com.ss.arison.plugins.PluginSlotStore
import com.ss.berris.ads.AdIds
import com.ss.berris.analytics.AdTracker
import com.ss.berris.home.UpdateHelper
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd
import com.ss.common.ads.RewardVideoAd
import com.ss.common.ads.RewardVideoListener

import config.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge

class ApplyForFreeDialog(val activity: Activity, val from: String, private val preview:String) : Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog) {

    /**
     * Stays NONE unless markApplied runs, and is read by the dismiss listener that showDialog
     * installs.
     */
    private var status: IConfigBridge.Status = IConfigBridge.Status.NONE

    init {
        // Substring match: "plugin1" and "plugin2" take the plugin layout, while any other value,
        // such as "unlock1" or "applyKeyboard", takes the theme layout.
        if (from.contains("plugin")) {
            setContentView(R.layout.dialog_unlock_free_4_plugins_v3)
            setupPluginImages()
        } else {
            setContentView(R.layout.dialog_free_unlock_theme)
            if ("applyKeyboard" == from) {
                findViewById<TextView>(R.id.apply_free_message).setText(R.string.free_unlock_keyboard)
            }
            val theme = findViewById<ImageView>(R.id.theme_preview)
            WrapImageLoader
                    .getInstance()
                    .displayImage(preview, theme)
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_earn_points).setOnClickListener { showApplying() }
        // The back key and outside taps do not close it, so only the cancel button or the ad flow
        // dismisses it.
        setCancelable(false)
    }

    /**
     * Any exception from super.dismiss is swallowed, so the finally block still destroys the
     * interstitial ad on every dismissal.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {

        } finally {
            interstitialAd?.destroy()

        }
    }

    /**
     * Assigned only when the ad flow starts; the non-null asserts in the load callbacks rely on
     * these being set before those callbacks fire.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedVideoAd: RewardVideoAd? = null

    /**
     * An id of -1 means the slot has nothing stored, so a per-slot default from integer resources
     * is used; index 1 picks slot1's default and any other index picks slot2's, e.g.
     * resolveSlotId(2, -1) returns slot2_default_id.
     */
    private fun resolveSlotId(index: Int, id: Int): Int {
        return if (id == -1) context.resources.getInteger(if (index == 1) R.integer.slot1_default_id else R.integer.slot2_default_id) else id
    }

    private fun setupPluginImages() {
        val pluginHelper = PluginSlotStore(activity)
        val slot: Int
        val other: ImageView
        val target: ImageView
        // The preview image goes into the target view, and the other view shows the icon of the
        // plugin in the other slot; from "plugin1" or "unlock1" targets view plugin1 and reads
        // slot 2 from the store.
        if ("plugin1" == from || "unlock1" == from) {
            slot = 2
            other = findViewById(R.id.plugin2)
            target = findViewById(R.id.plugin1)
        } else {
            slot = 1
            other = findViewById(R.id.plugin1)
            target = findViewById(R.id.plugin2)
        }

        val id = resolveSlotId(slot, pluginHelper.getPluginId(slot))
        other.setImageResource(PluginIcons.getIconRes(id))

        WrapImageLoader
                .getInstance()
                .displayImage(preview, target)
    }

    /**
     * Disabling the button and showing progress blocks a second tap from starting another load;
     * resetButtonState undoes this once an ad loads or the interstitial fails.
     */
    private fun showApplying() {
        findViewById<TextView>(R.id.button_ctv).setText(R.string.applying)
        findViewById<View>(R.id.btn_earn_points).isEnabled = false
        findViewById<View>(R.id.progress_earn_point).visibility = View.VISIBLE
        loadRewardVideo()
    }

    private fun loadInterstitialAd() {
        logMessage("loadInterstitialAd")

        // The same key drives the ad id lookup and every tracker call, so loads, errors and shows
        // are recorded under one ad type.
        val key = AdIds.interstitialType()
        val adTracker = AdTracker(context)
        val slotId = AdIds.getAdId(context,key)
        interstitialAd = AdFactory.createInterstitialAd()
        interstitialAd?.let {
            it.load(activity, slotId)
            adTracker.trackLoad(key)
            trackEvent("loadIt")
            logMessage("loading ad....")
            it.setListener(object : InterstitialAd.Listener {
                override fun onError(eMessage: String) {
                    logMessage("ad error")


                    trackEvent("ItF")
                    adTracker.trackError(key, eMessage)
                    val remoteConfig = RemoteConfig()
                    // When applyOnAdFailure is true, the unlock is granted without any ad.
                    // Otherwise the button is restored and a toast is shown. If updateOnAdFailure
                    // is also true, the dialog then closes, reporting NONE, and an update dialog
                    // opens.
                    if (remoteConfig.getBoolean(RemoteConfig.applyOnAdFailure())) {
                        markApplied()
                    } else {
                        resetButtonState()
                        Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show()

                        if (remoteConfig.getBoolean(RemoteConfig.updateOnAdFailure())) {
                            dismiss()
                            UpdateHelper(context).showUpdateDialog("update2")
                        }
                    }

                }

                override fun onLoaded(ad: InterstitialAd) {
                    logMessage("ad loaded")
                    resetButtonState()
                    trackEvent("loadedIt")
                    adTracker.trackLoaded(key)
                    adTracker.trackShow(key)
                    interstitialAd!!.show(AdShownCallback(this@ApplyForFreeDialog, adTracker, key))
                }
            })
        }

    }

    /**
     * First step of the ad chain: the video is shown as soon as it loads, and a load failure falls
     * through to loadInterstitialAd.
     */
    private fun loadRewardVideo() {

        logMessage("loadRewardVideo")
        trackEvent("loadV")
        rewardedVideoAd = AdFactory.createRewardVideoAd()
        rewardedVideoAd?.apply {
            load(activity, AdIds.getAdId(context, AdIds.rewardVideoType()), object : RewardVideoListener {
                override fun onRewarded(amount: Int) {
                    logMessage("onRewarded:" + amount)
                }

                override fun onRewardedVideoStarted() {
                    logMessage("onRewardedVideoStarted")
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    logMessage("onRewardedVideoAdFailedToLoad:" + errorCode)
                    trackEvent("reF")
                    loadInterstitialAd()
                }

                override fun onRewardedVideoCompleted() {
                    logMessage("onRewardedVideoCompleted")
                }

                // Closing counts as applied whether or not onRewarded fired, so a video closed
                // early still unlocks.
                override fun onRewardedVideoAdClosed() {
                    logMessage("onRewardedVideoAdClosed")
                    trackEvent("getR")
                    markApplied()
                }

                override fun onRewardedVideoAdLoaded() {
                    logMessage("onRewardedVideoAdLoaded")
                    resetButtonState()
                    trackEvent("showV")
                    rewardedVideoAd!!.show()
                }

            })
        }

    }

    /**
     * Status must be set before dismiss, because the dismiss listener reads it to report the
     * result.
     */
    fun markApplied() {
        status = IConfigBridge.Status.APPLIED
        dismiss()
    }

    private fun trackEvent(event: String) {
        // The event name embeds from; e.g. from "plugin1" with event "loadV" reports
        // "f_plugin14f_loadV".
        EventReporter.report(activity, "f_${from}4f_$event")
    }

    private fun resetButtonState() {
        findViewById<TextView>(R.id.button_ctv)?.let {
            it.setText(R.string.apply)
        }
        findViewById<View>(R.id.btn_earn_points)?.let {
            it.isEnabled = true
        }

        findViewById<View>(R.id.progress_earn_point)?.let {
            it.visibility = View.GONE
        }
    }

    fun logMessage(msg: String) {
        Logger.d("ApplyForFreeDialog", msg)

    }

    /**
     * If show throws, then receives NONE at once and no dismiss listener is installed. With
     * shouldShowAd the ad flow starts without waiting for a tap. Each dismissal reports the status
     * as an event and passes it to then.
     */
    fun showDialog(shouldShowAd: Boolean = false, then:(IConfigBridge.Status)->Unit){
        trackEvent("show")
        try {
            show()
        }catch (e:Exception){
            then(IConfigBridge.Status.NONE)
            return
        }

        if(shouldShowAd) showApplying()

        setOnDismissListener {
            trackEvent(status.toString())
            then(status)
        }
    }
}
