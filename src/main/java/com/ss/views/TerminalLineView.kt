package com.ss.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A line in one colour that can be revealed from left to right.
 */
class TerminalLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun setColor(color: Int) = setBackgroundColor(color)

    fun reveal(then: () -> Unit) {
        pivotX = 0f
        scaleX = 0f
        animate().scaleX(1f).setDuration(400).withEndAction { then() }.start()
    }
}
