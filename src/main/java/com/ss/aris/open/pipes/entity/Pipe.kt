package com.ss.aris.open.pipes.entity

import com.ss.aris.open.pipes.BasePipe

/**
 * One run of a base pipe with its own executable.
 */
class Pipe(val id: Int, var executable: String, private val basePipe: BasePipe) {

    constructor(pipe: Pipe) : this(pipe.id, pipe.executable, pipe.basePipe)

    fun startExecution(input: String = "") = basePipe.execute(this, input)
}
