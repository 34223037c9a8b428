/*
 * Event payloads posted on the bus for input method, a text colour per colour type, console style,
 * typeface, and the window's execute, type and gap settings.
 */
package com.ss.arison.events

import com.ss.aris.open.console.functionality.ITextureAris

class InputMethodEvent(val inputMethod: Int)

class TextColorEvent(val type: ITextureAris.ColorType, val color: Int)

class ConsoleStyleEvent(val style: Int)

class TypefaceEvent(val typeface: String)

class WindowExecuteEnabledEvent(val enabled: Boolean)

class WindowTypeEnabledEvent(val enabled: Boolean)

class WindowTypeGapEvent(val gap: Int)
