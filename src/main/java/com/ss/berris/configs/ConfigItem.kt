package com.ss.berris.configs

/**
 * One row of a settings list: a title, a switch, an image or a choice among options. onChange
 * hears the new value as text (for a choice, the chosen position).
 */
class ConfigItem(
    val type: Int,
    val title: Int,
    val desc: Int,
    var value: String,
    val onChange: ((ConfigItem, String) -> Unit)? = null,
    val locked: Boolean = false,
    val options: Array<String>? = null
) {

    constructor(title: Int, desc: Int, value: String, options: Array<String>, onChange: (ConfigItem, String) -> Unit, locked: Boolean) :
            this(TYPE_CHOICE, title, desc, value, onChange, locked, options)

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_SWITCH = 1
        private const val TYPE_IMAGE = 2
        const val TYPE_CHOICE = 3

        fun typeTitle() = TYPE_TITLE
        fun typeSwitch() = TYPE_SWITCH
        fun typeImage() = TYPE_IMAGE
    }
}
