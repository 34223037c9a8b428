/*
 * Url helpers that open a url in whichever app handles ACTION_VIEW, check it, and derive a short
 * title.
 */
package com.ss.berris.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil

object UrlUtils {

    fun openUrl(context: Context, url: String) {
        // NEW_TASK lets this start an activity from a non-activity context.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun isValid(url: String): Boolean = URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches()

    /**
     * The url's host without "www.", e.g. "bing.com" for "https://www.bing.com/search?q=".
     */
    fun getTitle(url: String): String = Uri.parse(url).host?.removePrefix("www.") ?: url
}
