/*
 * Event carrying a window-type change as text.
 */
package com.ss.arison.a3is

class WindowTypeChangedEvent(val change: String)
