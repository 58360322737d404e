/*
 * Stand-in for the in-app billing helper's listener.
 */
package billing;

import java.util.Map;

public interface BillingListener {

    void onSkuDetailsLoaded(Map<String, String> skuPrices);

    void onPurchased(Purchase purchase);

    void onRestored(Purchase purchase);
}
