/*
 * Holds an ad's paid amount as a long together with a currency code, which is never null or empty
 * once constructed.
 */
package com.unity3d.ads.plugins.base;

import android.text.TextUtils;

public class AdValue {

    private long value;
    private String currencyCode;

    public AdValue(long value) {
        this(value, null);
    }

    /**
     * A null or empty currency falls back to "USD", so new AdValue(120) reports currency "USD".
     */
    public AdValue(long value, String currencyCode) {
        this.value = value;
        if (!TextUtils.isEmpty(currencyCode)) {
            this.currencyCode = currencyCode;
        } else {
            this.currencyCode = "USD";
        }
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValue() {
        return value;
    }
}
