// Stand-in for the app store's billing service, which can't be reached here: nothing is ever paid.
// Every purchase is cancelled and no price is known, unless a test's own call set one.
package billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class BillingManager {

    private static PurchaseItem testPurchase;
    private static String testPrice;

    /**
     * For tests only: the purchase every later purchase answers with, or null for unpaid.
     */
    public static void setTestPurchase(PurchaseItem purchase) {
        testPurchase = purchase;
    }

    /**
     * For tests only: the price every later query answers with, or null for none.
     */
    public static void setTestPrice(String price) {
        testPrice = price;
    }

    public static boolean isPremium() {
        return testPurchase != null;
    }

    public BillingManager(Context context) {
    }

    public void querySkuDetails(List<String> skus, String type, Function1<List<SkuItem>, Unit> then) {
        List<SkuItem> items = new ArrayList<>();
        if (testPrice != null) {
            for (String ignored : skus) items.add(new SkuItem(testPrice));
        }
        then.invoke(items);
    }

    public void startPurchase(String sku, PurchaseItemCallback callback) {
        if (testPurchase != null) callback.onPurchasesUpdated(testPurchase);
        else callback.onPurchaseCancelled(new PurchaseItem(sku), 1);
    }

    /**
     * Buys premium; then runs only when it was paid.
     */
    public static void purchase(Activity activity, String source, Function0<Unit> then) {
        new BillingManager(activity).startPurchase(BillingConfig.INSTANCE.premiumSku(), new PurchaseItemCallback() {
            @Override
            public void onPurchasesUpdated(PurchaseItem rc) {
                then.invoke();
            }

            @Override
            public void onPurchaseCancelled(PurchaseItem item, int reason) {
            }
        });
    }
}
