/*
 * Outcome of a purchase flow: one item bought, VIP bought, or cancelled.
 */
package com.ss.berris.purchase

enum class PurchaseResult { PURCHASED_SINGLE, PURCHASED_VIP, CANCELLED }
