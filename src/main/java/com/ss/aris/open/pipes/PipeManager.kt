package com.ss.aris.open.pipes

import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.berris.UrlStarter
import com.ss.berris.home.Home
import java.net.URLEncoder

abstract class BasePipe(val id: Int) {

    fun getDefaultPipe(): Pipe = Pipe(id, "", this)

    abstract fun execute(pipe: Pipe, input: String)
}

/**
 * Opens its executable followed by the input as a URL.
 */
class UrlPipe(private val starter: UrlStarter) : BasePipe(4) {
    override fun execute(pipe: Pipe, input: String) = starter.start(pipe.executable + URLEncoder.encode(input, "utf-8"))
}

/**
 * Shows the widget that "?widgetId=N" names.
 */
class WidgetPipe(private val home: Home) : BasePipe(58) {
    override fun execute(pipe: Pipe, input: String) {
        pipe.executable.substringAfter("widgetId=").toIntOrNull()?.let { home.showPlugin(it) }
    }
}

class PipeManager(home: Home) {

    private val pipes = listOf(UrlPipe(home as UrlStarter), WidgetPipe(home)).associateBy { it.id }

    fun getBasePipeById(id: Int): BasePipe = pipes.getValue(id)

    /**
     * The pipe a "pipe://id=N/exe=..." script names, or null when no base pipe has that id.
     */
    fun getPipeByScript(script: String): Pipe? {
        val pri = PRI.parse(script) ?: return null
        return pipes[pri.id]?.getDefaultPipe()?.apply { executable = pri.executable }
    }
}
