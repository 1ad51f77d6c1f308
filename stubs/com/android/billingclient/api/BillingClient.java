// Stand-in for Play Billing's BillingClient (the billing service is not rebuilt here). It answers
// from PlayStore, on the main thread as the library does: it connects while the store is
// available, finds the catalogue's products, the owned purchases (none unless a test bought
// some), and ends a purchase flow as PlayStore's checkout does (the user cancels).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    public interface BillingConfigResponseListener {
        void onBillingConfigResponse(BillingResult result, BillingConfig config);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener or pending purchases enabled, where Play Billing's build
         * throws for either, and it ignores the pending-purchases params it is given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the billing service.");
    private static final BillingResult NOT_OWNED =
            new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The account does not own this purchase.");

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = PlayStore.available;
            stateListener.onBillingSetupFinished(ready ? OK
                    : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "The Play Store app is not available."));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return DISCONNECTED;
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!PlayStore.catalogue.contains(details)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "The product is not for sale.");
        }
        main.post(() -> {
            Purchase purchase = PlayStore.checkout == null ? null : PlayStore.checkout.apply(details);
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled."), null);
                return;
            }
            PlayStore.owned.add(purchase);
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        });
        return OK;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : PlayStore.catalogue) {
                    if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
            responseListener.onProductDetailsResponse(ready ? OK : DISCONNECTED, ready ? found : new ArrayList<>());
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : PlayStore.owned) {
                if (params.productType.equals(PlayStore.typeOf(purchase.getProducts().get(0)))) {
                    found.add(purchase);
                }
            }
            responseListener.onQueryPurchasesResponse(ready ? OK : DISCONNECTED, ready ? found : new ArrayList<>());
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> {
            Purchase purchase = PlayStore.ownedWithToken(params.purchaseToken);
            if (ready && purchase != null) {
                purchase.acknowledged = true;
            }
            responseListener.onAcknowledgePurchaseResponse(!ready ? DISCONNECTED : purchase == null ? NOT_OWNED : OK);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> {
            Purchase purchase = PlayStore.ownedWithToken(params.purchaseToken);
            if (ready && purchase != null) {
                PlayStore.owned.remove(purchase);
            }
            responseListener.onConsumeResponse(!ready ? DISCONNECTED : purchase == null ? NOT_OWNED : OK, params.purchaseToken);
        });
    }

    /** The account's country: this device's. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        main.post(() -> responseListener.onBillingConfigResponse(ready ? OK : DISCONNECTED,
                ready ? new BillingConfig(Locale.getDefault().getCountry()) : null));
    }
}
