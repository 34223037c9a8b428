/*
 * Event payloads: a pipe script to start, and the asset name of a changed font.
 */
package com.ss.arison

class StartPipeEvent(val script: String)

class FontChangedEvent(val font: String)
