package com.dorrinex.purchasing;

import com.android.billingclient.api.ProductDetails;

/**
 * A product on sale and the price paid on buying it: the one-time offer's, or for a subscription
 * the first pricing phase of its first offer (the one that purchaseProduct launches).
 */
public class StoreProduct {
    private final String productId;
    private final long priceAmountMicros;
    private final String isoCurrencyCode;

    public StoreProduct(ProductDetails details) {
        productId = details.getProductId();
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            priceAmountMicros = oneTime.getPriceAmountMicros();
            isoCurrencyCode = oneTime.getPriceCurrencyCode();
        } else {
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0);
            priceAmountMicros = phase.getPriceAmountMicros();
            isoCurrencyCode = phase.getPriceCurrencyCode();
        }
    }

    public String getProductId() {
        return productId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }
}
