/*
 * Event with no data, posted on the bus once a theme sets an icon pack.
 */
package app.iconpack.event

class IconPackChangedEvent
