package com.dorrinex.purchasing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A purchase with the product it was matched to and that product's price.
 */
public class Transaction implements ITransaction {
    final String productId;
    final Purchase purchase;
    final String isoCurrencyCode;
    final long priceAmountMicros;

    public Transaction(String productId, Purchase purchase, String isoCurrencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.purchase = purchase;
        this.isoCurrencyCode = isoCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public List<String> getProductIds() {
        return purchase.getProducts();
    }
}
