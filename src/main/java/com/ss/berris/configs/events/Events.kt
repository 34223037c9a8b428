/*
 * Events carrying a new keyboard colour and a new keyboard style.
 */
package com.ss.berris.configs.events

class KeyboardColorEvent(val color: Int)

class KeyboardStyleEvent(val style: Int)
