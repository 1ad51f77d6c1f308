package com.dorrinex.purchasing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The order ids the game has confirmed (acknowledged), kept across runs. An order not among them
 * is made up again.
 */
class PurchaseData {
    private static final String PREFS = "db_purchase_config";
    private static final String KEY_CONFIRMED = "confirmed_order_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isOrderNotConfirmed(Context context, String orderId) {
        return !prefs(context).getStringSet(KEY_CONFIRMED, new HashSet<>()).contains(orderId);
    }

    static void setOrderConfirmed(Context context, String orderId) {
        Set<String> confirmed = new HashSet<>(prefs(context).getStringSet(KEY_CONFIRMED, new HashSet<>()));
        confirmed.add(orderId);
        prefs(context).edit().putStringSet(KEY_CONFIRMED, confirmed).apply();
    }
}
