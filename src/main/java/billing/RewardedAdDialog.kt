/*
 * Wraps an Android Dialog and drives one rewarded ad per watchAd call, reporting its progress
 * through the open hooks. onAdLoading runs first. Then either onAdLoaded runs and the ad is shown,
 * or onAdFailed runs when there is no ad or loading fails. The ad ends in onRewarded, or in
 * onAdClosed when it closes unrewarded. The rewarded flag is local to each call, so an earlier
 * reward does not affect a later ad. By default a failure closes the dialog, which then reaches
 * onDismiss.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import com.ss.berris.ads.AdIds
import com.ss.common.Logger
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd
import com.ss.common.ads.RewardVideoListener

/**
 * A dialog that offers a rewarded ad. Subclasses hear each step of the ad through the open hooks,
 * and onDismiss when the dialog closes.
 */
open class RewardedAdDialog(
    private val activity: Activity,
    private val from: String,
    preload: Boolean,
    style: Int,
    top: Boolean,
    private val listener: InterstitialAd?
) {

    private val dialog = Dialog(activity, style)

    init {
        // Only a top placement changes the gravity; otherwise the style's placement stays.
        if (top) dialog.window?.setGravity(Gravity.TOP)
        dialog.setOnDismissListener { onDismiss() }
        log("created for $from, preload: $preload, interstitial: ${listener != null}")
    }

    fun from() = from

    fun context(): Context = activity

    fun hostActivity(): Activity = activity

    fun placement() = from

    fun isPremium(): Boolean = BillingManager.isPremium()

    fun log(msg: String) = Logger.d("RewardedAdDialog", msg)

    fun findViewById(id: Int): View? = dialog.findViewById(id)

    fun setLayout(layout: Int) = dialog.setContentView(layout)

    fun display() = dialog.show()

    fun close() = dialog.dismiss()

    /**
     * onAdClosed is heard only when the ad closes before its reward.
     */
    fun watchAd() {
        var rewarded = false
        onAdLoading()
        // onAdLoading has already run, so when the factory has no ad, onAdFailed follows it at
        // once.
        val ad = AdFactory.createRewardVideoAd() ?: return onAdFailed()
        ad.load(activity, AdIds.getAdId(activity, AdIds.rewardVideoType()), object : RewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                onAdLoaded()
                ad.show()
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) = onAdFailed()
            override fun onRewarded(amount: Int) {
                // Remembered so that the close which follows a reward does not also report
                // onAdClosed.
                rewarded = true
                this@RewardedAdDialog.onRewarded()
            }

            override fun onRewardedVideoAdClosed() {
                if (!rewarded) onAdClosed()
            }
            override fun onRewardedVideoStarted() {}
            override fun onRewardedVideoCompleted() {}
        })
    }

    open fun onAdLoading() {}

    open fun onAdLoaded() {}

    /**
     * Closes the dialog: there is no ad to watch.
     */
    open fun onAdFailed() = close()

    open fun onCampaignDisplayed() {}

    open fun onRewarded() {}

    open fun onAdClosed() {}

    open fun onDismiss() {}
}
