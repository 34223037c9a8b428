package com.ss.common.ads

import android.app.Activity

abstract class InterstitialAd {

    interface Listener {
        fun onError(eMessage: String)
        fun onLoaded(ad: InterstitialAd)
    }

    interface ShowListener {
        fun onShown(ad: InterstitialAd)
        fun onClicked(ad: InterstitialAd)
        fun onClosed()
    }

    abstract fun load(activity: Activity, id: String)

    abstract fun setListener(listener: Listener)

    /**
     * shownCode() when the ad is shown, else another code or null.
     */
    abstract fun show(listener: ShowListener): Int?

    abstract fun destroy()

    companion object {
        @JvmStatic
        fun shownCode() = 1
    }
}

abstract class RewardVideoAd {
    abstract fun load(activity: Activity, id: String, listener: RewardVideoListener)
    abstract fun show()
}

interface RewardVideoListener {
    fun onRewarded(amount: Int)
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdLoaded()
}

/**
 * Makes the app's ads. The ad network can't be reached here: the ads are the stand-ins of StandInAds.
 */
object AdFactory {
    fun createInterstitialAd(): InterstitialAd? = StandInAds.Interstitial()
    fun createRewardVideoAd(): RewardVideoAd? = StandInAds.RewardVideo()
}
