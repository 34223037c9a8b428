package com.ss.berris

import android.content.Context
import com.ryg.dynamicload.DLPlugin
import com.ss.common.Logger

class ThemeHelper {

    /**
     * Readies a theme plugin before its settings open. This launcher's theme is built in, so it
     * has no plugin package to load.
     */
    fun prepareTheme(context: Context, theme: DLPlugin, packageName: String) {
        Logger.d("ThemeHelper", "prepare ${theme.javaClass.simpleName} of $packageName")
    }
}
