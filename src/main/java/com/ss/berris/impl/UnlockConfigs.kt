package com.ss.berris.impl

import android.content.Context
import config.RemoteConfig
import indi.shinado.piping.config.InternalConfigs

/**
 * The keys of the items a successful unlock saved, kept as one string.
 */
class UnlockConfigs(context: Context) : InternalConfigs(context) {

    fun getUnlockedItems(): String = getString(KEY_UNLOCKED_ITEMS, "")

    fun addUnlockedItem(key: String) = set(KEY_UNLOCKED_ITEMS, getUnlockedItems() + key + ";")
}

object AdUnlock {
    fun isEnabled(): Boolean = RemoteConfig().getBoolean(RemoteConfig.AD_UNLOCK_ENABLED)
}
