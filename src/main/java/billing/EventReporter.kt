/*
 * Forwards a single event name to Analytics.logEvent for the given context.
 */
package billing

import android.content.Context
import com.ss.berris.analytics.Analytics

object EventReporter {
    fun report(context: Context, event: String) = Analytics.logEvent(context, event)
}
