// Stand-in for the Play Store app's side of Play Billing (a billing service, not rebuilt here):
// what the BillingClient stand-in answers from. It answers unpaid: it sells the catalogue it is
// given, the account owns no purchases, and the user cancels every purchase flow. Only a test sets
// a checkout; the purchases it makes count only when signed by the key given to the app's
// connect, so a test makes its own key pair. No key is made here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class PlayStore {
    /** The products on sale, as set up in the Play Console. */
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    /** The purchases the account owns: what checkout made and nothing consumed. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** Completes a purchase flow with the purchase made; none (or null): the user cancels. */
    public static Function<ProductDetails, Purchase> checkout;
    /** False while the Play Store app is missing: connecting fails with BILLING_UNAVAILABLE. */
    public static boolean available = true;

    private PlayStore() {
    }

    static String typeOf(String productId) {
        for (ProductDetails details : catalogue) {
            if (details.getProductId().equals(productId)) {
                return details.getProductType();
            }
        }
        return null;
    }

    static Purchase ownedWithToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
