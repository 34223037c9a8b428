/*
 * Billing data holders and the callback that a purchase flow reports to.
 */
package indi.shinado.piping.bill

class SkuItem(val price: String)

class PurchaseItem(val sku: String)

interface PurchaseItemCallback {
    fun onPurchasesUpdated(rc: PurchaseItem?)
    fun onPurchaseCancelled(source: PurchaseItem, reason: Int)
}
