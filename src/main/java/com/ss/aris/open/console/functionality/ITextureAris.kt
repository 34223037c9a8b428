package com.ss.aris.open.console.functionality

import android.graphics.Typeface

/**
 * The look of a console: its text colours and typeface.
 */
interface ITextureAris {

    enum class ColorType { BASE, THEME, PIPE, APP, CONTACT, TERMINAL_BAR, TERMINAL_BACKGROUND }

    fun getDefaultTextColor(type: ColorType): Int

    fun getTypeface(): Typeface
}
