/*
 * Billing constants and small helpers. The premium price is cached in internal configs, and the
 * unlock duration is read from remote config on each call. The purchase flow logs an event, starts
 * the premium purchase and reduces its two callbacks to a PurchaseResult.
 */
package billing

import android.app.Activity
import com.ss.berris.analytics.Analytics
import com.ss.berris.purchase.PurchaseResult
import config.RemoteConfig
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.config.InternalConfigs

object BillingConfig {

    /**
     * A new InternalConfigs over the recorded app context is built on every call; no instance is
     * kept.
     */
    private fun configs() = InternalConfigs(InternalConfigs.getAppContext())

    /**
     * The cached premium price, empty until a price query answered.
     */
    fun premiumPrice(): String = configs().getString("premium_price", "")

    fun setPremiumPrice(price: String) = configs().set("premium_price", price)

    fun premiumSku() = "premium"

    fun trialSku() = "premium_trial"

    fun skuType() = "subs"
}

object PremiumProduct {
    fun getPrice(): String = BillingConfig.premiumPrice()
}

object UnlockPolicy {
    /**
     * Hours an item stays unlocked after a watched ad.
     */
    fun unlockDuration(): Int = RemoteConfig().getInt(RemoteConfig.UNLOCK_DURATION)
}

object PurchaseFlow {
    fun start(activity: Activity, from: String, preview: String, then: (PurchaseResult) -> Unit) {
        Analytics.logEvent(activity, "purchase", from, preview)
        BillingManager(activity).startPurchase(BillingConfig.premiumSku(), object : PurchaseItemCallback {
            // Any purchase update counts as PURCHASED_VIP, whatever item it carries, null
            // included.
            override fun onPurchasesUpdated(rc: PurchaseItem?) = then(PurchaseResult.PURCHASED_VIP)
            override fun onPurchaseCancelled(source: PurchaseItem, reason: Int) = then(PurchaseResult.CANCELLED)
        })
    }
}
