/*
 * Event carrying a chosen result view style.
 */
package com.ss.arison.result.horizontal

class ResultViewEvent(val style: Int)
