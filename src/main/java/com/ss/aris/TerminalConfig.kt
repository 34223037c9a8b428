package com.ss.aris

import indi.shinado.piping.config.InternalConfigs

/**
 * The terminal's stored typeface file, read through the recorded application context.
 */
class TerminalConfig {

    fun getFont(): String = InternalConfigs(InternalConfigs.getAppContext()).getTerminalTypeface(ThemeConfig().typeface)

    fun getTypeface(): String = getFont()
}
