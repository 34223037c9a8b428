package indi.shinado.piping.console.io

import android.graphics.Typeface
import android.view.KeyEvent
import android.widget.TextView

/**
 * Reads the console's input.
 */
interface IOHelper {

    interface Configurable {
        fun setTypeface(typeface: Typeface)
    }
}

/**
 * Hands each line typed into the input to onLine when Enter is pressed, and clears the input.
 */
class TextViewIOHelper(private val input: TextView, onLine: (String) -> Unit) : IOHelper, IOHelper.Configurable {

    init {
        input.setOnEditorActionListener { _, actionId, event ->
            val enter = event == null || event.keyCode == KeyEvent.KEYCODE_ENTER
            if (enter && (actionId != 0 || event?.action == KeyEvent.ACTION_DOWN)) {
                val line = input.text.toString()
                input.text = ""
                if (line.isNotBlank()) onLine(line.trim())
            }
            true
        }
    }

    override fun setTypeface(typeface: Typeface) {
        input.typeface = typeface
    }
}
