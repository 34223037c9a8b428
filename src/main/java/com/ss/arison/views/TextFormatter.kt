package com.ss.arison.views

import android.text.Html

object TextFormatter {
    /**
     * Turns the html markup of a string resource into styled text.
     */
    fun format(text: String): CharSequence = Html.fromHtml(text)
}
