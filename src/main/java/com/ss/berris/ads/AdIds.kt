package com.ss.berris.ads

import android.content.Context
import config.RemoteConfig

object AdIds {
    fun interstitialType() = "interstitial"
    fun rewardVideoType() = "reward_video"
    fun getAdId(context: Context, key: String) = "${context.packageName}:$key"
}

object AdRules {
    /**
     * Whether ads of the type may be loaded for the placement; remote config can turn a type off.
     */
    fun canLoad(placement: String, type: String): Boolean = RemoteConfig().getBoolean("${type}_enabled")
}
