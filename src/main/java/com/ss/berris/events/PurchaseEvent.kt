/*
 * Event reporting a purchase outcome and whether it was a trial.
 */
package com.ss.berris.events

class PurchaseEvent(val purchased: Boolean, val trial: Boolean)
