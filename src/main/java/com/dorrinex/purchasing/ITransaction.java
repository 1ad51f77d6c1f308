package com.dorrinex.purchasing;

import java.util.List;

/**
 * A paid order handed to the game.
 */
public interface ITransaction {
    List<String> getProductIds();

    String getProductId();

    String getPurchaseToken();

    String getOrderId();

    long getPriceAmountMicros();

    String getIsoCurrencyCode();
}
