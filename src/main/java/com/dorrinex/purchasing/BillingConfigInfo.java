package com.dorrinex.purchasing;

import com.android.billingclient.api.BillingConfig;

/**
 * The billing configuration handed to the game: the country of the Play account.
 */
public class BillingConfigInfo {
    public final String countryCode;

    public BillingConfigInfo(BillingConfig config) {
        this.countryCode = config.getCountryCode();
    }
}
