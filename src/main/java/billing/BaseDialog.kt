/*
 * Wraps an Android Dialog and leaves the content to subclasses through hooks. showDialog shows the
 * dialog, sizes it and then calls onLoad. Cancelling calls onCancel, and each dismissal goes to
 * the callback when one is given. The rewarded flag belongs to this instance alone, so a new
 * dialog starts locked again unless the user is premium. doNothingConfirm is the single confirm
 * path: when unlocked it runs the two hooks directly, and otherwise it starts watchAd, whose
 * reward sets the flag and runs the same hooks.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.hacker.launcher.matrix2.R
import com.ss.berris.ads.AdIds
import com.ss.common.ads.AdFactory
import com.ss.common.ads.RewardVideoListener
import com.ss.common.callback.DialogCallback
import config.RemoteConfig

/**
 * A dialog whose selection applies when unlocked: by premium, or by a rewarded ad watched here.
 * The callback hears the dismissal.
 */
open class BaseDialog(
    private val activity: Activity,
    val from: String,
    top: Boolean,
    style: Int,
    private val matchScreen: Boolean,
    callback: DialogCallback?
) {

    private val dialog = Dialog(activity, style)
    private var rewarded = false
    val context: Context get() = activity
    val remoteConfig = RemoteConfig()

    init {
        // Placed at the top or the bottom of the screen before anything is shown; with no window
        // the dialog keeps its default placement.
        dialog.window?.setGravity(if (top) Gravity.TOP else Gravity.BOTTOM)
        dialog.setOnCancelListener { onCancel() }
        dialog.setOnDismissListener { callback?.onDismissed() }
    }

    fun findView(id: Int): View? = dialog.findViewById(id)

    fun <T : View> findViewById(id: Int): T? = dialog.findViewById(id)

    fun setContentLayout(layout: Int) = dialog.setContentView(layout)

    fun setDismissible(dismissible: Boolean) = dialog.setCancelable(dismissible)

    fun setDismissOnTouchOutside(dismiss: Boolean) = dialog.setCanceledOnTouchOutside(dismiss)

    fun showDialog() {
        dialog.show()
        // Runs after show(); matchScreen gives full screen width with the content's height, and
        // otherwise the style's size stays.
        if (matchScreen) dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        onLoad()
    }

    fun dismissDialog() = dialog.dismiss()

    open fun onLoad() {}

    open fun onCancel() {}

    open fun onRewarded() {}

    protected open fun applySelection() {}

    fun isPremium(): Boolean = BillingManager.isPremium()

    /**
     * The rewarded flag is only ever set to true, so once a reward arrives this stays true for the
     * rest of the dialog's life.
     */
    fun isUnlocked(): Boolean = isPremium() || rewarded

    /**
     * Shows a rewarded ad; its reward unlocks this dialog and applies the selection.
     */
    fun watchAd() {
        // When the factory has no rewarded ad, the call returns quietly: no toast, no hooks, and
        // the dialog stays locked.
        val ad = AdFactory.createRewardVideoAd() ?: return
        ad.load(activity, AdIds.getAdId(activity, AdIds.rewardVideoType()), object : RewardVideoListener {
            override fun onRewardedVideoAdLoaded() = ad.show()
            // A load failure only shows a toast; the dialog stays open and locked.
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) =
                Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show()

            override fun onRewarded(amount: Int) {
                // Set before the hooks run, so isUnlocked already answers true inside onRewarded
                // and applySelection.
                rewarded = true
                this@BaseDialog.onRewarded()
                applySelection()
            }

            override fun onRewardedVideoStarted() {}
            override fun onRewardedVideoCompleted() {}
            override fun onRewardedVideoAdClosed() {}
        })
    }

    /**
     * Unlocked: runs what a reward runs (onRewarded, then applySelection) without the ad.
     */
    fun doNothingConfirm() {
        if (isUnlocked()) {
            onRewarded()
            applySelection()
        } else watchAd()
    }
}
