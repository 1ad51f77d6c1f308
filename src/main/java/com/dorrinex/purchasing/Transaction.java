/*
 * Wraps a Play Billing Purchase together with the product id and price chosen for it, for the game
 * to read as an ITransaction. The token, order id and product list are read from the Purchase on
 * each call. The product id and price are fixed when the object is built.
 */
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
        // This may list several products, while getProductId gives the single product this
        // transaction was matched to.
        return purchase.getProducts();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }
}
