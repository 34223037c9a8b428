/*
 * Debug logging passed straight to android.util.Log.d with the given tag.
 */
package com.ss.common

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
