package com.ss.aris.open.console.impl

interface AdvanceConsole {

    /**
     * Runs the command once the console is done with what comes before it.
     */
    fun interface DoBeforeExecute {
        fun then()
    }
}

/**
 * A view shown in the terminal as a tab.
 */
interface ITab
