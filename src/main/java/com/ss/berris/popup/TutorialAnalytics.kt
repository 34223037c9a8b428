/*
 * Fixed tutorial labels, plus event logging through Analytics with "tutorial" passed before the
 * event name.
 */
package com.ss.berris.popup

import android.content.Context
import com.ss.berris.analytics.Analytics

object TutorialAnalytics {

    fun getEventPrefix() = "TTRL"

    fun getSource() = "A3TTRL"

    fun logEvent(context: Context, event: String) = Analytics.logEvent(context, "tutorial", event)
}
