/*
 * A typewriter effect driven by a main-thread Handler. Each run of the stored Runnable appends one
 * character and posts itself again after speed milliseconds. When the text runs out, it clears the
 * stored reference and calls the callback.
 */
package com.ss.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that types its text one character at a time, then calls back.
 */
class CodingTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Bound to the main looper, so every append and the final callback run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending runnable so that a new typeText can cancel it. It is null once typing has
     * finished.
     */
    private var typing: Runnable? = null

    fun typeText(text: String, then: () -> Unit) = typeText(text, defaultSpeed(), then)

    /**
     * Replaces any text still being typed.
     */
    fun typeText(text: String, speed: Long, then: () -> Unit) {
        // Removing the old runnable stops it appending into the new text, and its then callback is
        // never called.
        typing?.let { handler.removeCallbacks(it) }
        setText("")
        var typed = 0
        typing = object : Runnable {
            override fun run() {
                if (typed < text.length) {
                    append(text[typed++].toString())
                    // At the default 20 ms, a 50-character text takes about one second.
                    handler.postDelayed(this, speed)
                } else {
                    typing = null
                    then()
                }
            }
        }.also { handler.post(it) }
    }

    fun setCodingText(text: String, then: () -> Unit) = typeText(text, then)

    companion object {
        @JvmStatic
        fun defaultSpeed(): Long = 20
    }
}
