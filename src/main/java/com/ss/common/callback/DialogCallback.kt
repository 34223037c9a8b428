package com.ss.common.callback

/**
 * Hears that a dialog was dismissed.
 */
fun interface DialogCallback {
    fun onDismissed()
}

typealias Callback = DialogCallback?
