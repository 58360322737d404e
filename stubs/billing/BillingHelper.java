/*
 * Stand-in for the in-app billing helper: no store is reached and it answers unpaid. A purchase
 * never completes and nothing is restored; only a test's own call to reportPurchase tells the
 * listeners of one.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    private final List<BillingListener> listeners = new ArrayList<>();

    public BillingHelper(Context context, List<String> inAppSkus, List<String> subscriptionSkus,
                         List<String> consumableSkus, String licenseKey, boolean autoAcknowledge) {
    }

    public void addListener(BillingListener listener) {
        listeners.add(listener);
    }

    public void purchase(Activity activity, String sku) {
        Log.i("BillingHelper", "purchase " + sku + ": unpaid");
    }

    /**
     * For tests only: reports a completed purchase to the listeners.
     */
    public void reportPurchase(Purchase purchase) {
        for (BillingListener listener : listeners) {
            listener.onPurchased(purchase);
        }
    }

    public void dispose() {
        listeners.clear();
    }
}
