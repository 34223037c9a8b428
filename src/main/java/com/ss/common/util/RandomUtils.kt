package com.ss.common.util

import kotlin.random.Random

object RandomUtils {
    /**
     * A number from min up to, but not including, max.
     */
    fun random(max: Int, min: Int): Int = Random.nextInt(min, max)
}
