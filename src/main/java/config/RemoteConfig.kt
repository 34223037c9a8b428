/*
 * Reads settings as strings from the "remote_config" SharedPreferences, falling back to the
 * DEFAULTS map, then turns them into booleans or ints. The overloads without a context use
 * InternalConfigs.getAppContext(), so some InternalConfigs must have been constructed first.
 * ConfigKeys exposes two of the key names again.
 */
package config

import android.content.Context
import android.content.SharedPreferences
import indi.shinado.piping.config.InternalConfigs

/**
 * Remote settings. The remote service can't be reached here: values come from the defaults below,
 * overridden by what a fetch writes into the "remote_config" SharedPreferences.
 */
class RemoteConfig {

    /**
     * A key missing from both the preferences and DEFAULTS yields an empty string.
     */
    fun getString(key: String): String = getString(InternalConfigs.getAppContext(), key) ?: ""

    /**
     * toBoolean is true only for "true" in any case, so "1" or "" reads as false.
     */
    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    /**
     * def applies only when the key is absent from both sources, since any stored text other than
     * "true" gives false.
     */
    fun getBoolean(context: Context, key: String, def: Boolean): Boolean = getString(context, key)?.toBoolean() ?: def

    /**
     * A value that is absent or not a number gives 0. For example, UNLOCK_DURATION reads 24 from
     * DEFAULTS.
     */
    fun getInt(key: String): Int = getString(key).toIntOrNull() ?: 0

    /**
     * def applies when the key is absent or the stored text is not a number.
     */
    fun getInt(context: Context, key: String, def: Int): Int = getString(context, key)?.toIntOrNull() ?: def

    private fun getString(context: Context, key: String): String? =
        prefs(context).getString(key, null) ?: DEFAULTS[key]

    companion object {
        const val UPDATE_URL = "update_url"
        const val SHOW_TRIAL = "show_trial"
        /**
         * SHOW_TRIAL has no entry in DEFAULTS, so getBoolean(SHOW_TRIAL) reads false unless a
         * value is stored.
         */
        const val SHOW_TRIAL_DEFAULT = false
        const val AD_UNLOCK_ENABLED = "ad_unlock_enabled"
        const val UNLOCK_DURATION = "unlock_duration"
        const val FREE_PREMIUM_ENABLED = "free_premium_enabled"
        const val FREE_PREMIUM_LIMIT = "free_premium_limit"

        private val DEFAULTS = mapOf(
            UPDATE_URL to "market://details?id=com.hacker.launcher.matrix2",
            AD_UNLOCK_ENABLED to "true",
            UNLOCK_DURATION to "24",
            FREE_PREMIUM_ENABLED to "false",
            FREE_PREMIUM_LIMIT to "3",
            "applyOnRewarded" to "true",
            "interstitial_enabled" to "true"
        )

        /**
         * Values put into these preferences take priority over DEFAULTS in every getter.
         */
        fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE)

        /**
         * These return key names. Only applyOnRewarded has an entry in DEFAULTS, so the others
         * read as false or 0 until a value is stored.
         */
        fun applyOnAdFailure() = "applyOnAdFailure"
        fun updateOnAdFailure() = "updateOnAdFailure"
        fun showAdOnDismiss() = "showAdOnDismiss"
        fun removeAdDuration() = "removeAdDuration"
        fun removeAdDurationDefault() = 24
        fun applyOnRewarded() = "applyOnRewarded"
        fun apply4FreeMaxTimes() = "apply4FreeMaxTimes"
    }
}

/**
 * Accessors for the free-premium key names.
 */
object ConfigKeys {
    fun keyFreePremiumEnabled() = RemoteConfig.FREE_PREMIUM_ENABLED
    fun keyFreePremiumLimit() = RemoteConfig.FREE_PREMIUM_LIMIT
}
