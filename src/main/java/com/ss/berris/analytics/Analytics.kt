/*
 * Every analytics call ends as one debug log line that joins its parts with slashes. AdTracker
 * puts "ad" and the key first, so trackError("x", "e") logs "ad/x/error/e".
 */
package com.ss.berris.analytics

import android.content.Context
import com.ss.common.Logger

/**
 * Analytics. The analytics service can't be reached here, so events are logged.
 */
object Analytics {

    fun logEvent(context: Context, vararg parts: String) = Logger.d("Analytics", parts.joinToString("/"))

    /**
     * For example, logAction(c, "home", "tap") logs "home/tap".
     */
    fun logAction(context: Context, from: String, action: String) = logEvent(context, from, action)
}

class AdTracker(private val context: Context) {
    fun trackLoad(key: String) = Analytics.logEvent(context, "ad", key, "load")
    fun trackLoaded(key: String) = Analytics.logEvent(context, "ad", key, "loaded")
    fun trackShow(key: String) = Analytics.logEvent(context, "ad", key, "show")
    fun trackError(key: String, error: String) = Analytics.logEvent(context, "ad", key, "error", error)
}
