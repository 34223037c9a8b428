package com.ss.berris.store

import com.ss.berris.analytics.AdTracker
import com.ss.common.ads.InterstitialAd

/**
 * Applies the dialog once the interstitial it showed is closed.
 */
class AdShownCallback(
    private val dialog: ApplyForFreeDialog,
    private val tracker: AdTracker,
    private val key: String
) : InterstitialAd.ShowListener {

    override fun onShown(ad: InterstitialAd) = tracker.trackShow(key)

    override fun onClicked(ad: InterstitialAd) {}

    override fun onClosed() = dialog.markApplied()
}
