/*
 * Events for a new text size and a newly chosen console widget id.
 */
package com.ss.arison.event

class TextSizeChangedEvent(val size: Int)

class ConsoleWidgetChangedEvent(val widgetId: Int)
