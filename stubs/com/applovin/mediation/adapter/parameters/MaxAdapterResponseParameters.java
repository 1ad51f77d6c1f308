// Stand-in for the AppLovin MAX mediation adapter API (an ad service, not rebuilt here): what MAX
// hands an adapter's load and show: the MAX ad unit, the network's placement, the custom
// parameters set for the network in the MAX dashboard and the local extras the app set on the ad.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

import java.util.Map;

public class MaxAdapterResponseParameters {
    private final String adUnitId;
    private final String thirdPartyAdPlacementId;
    private final Bundle customParameters;
    private final Map<String, Object> localExtraParameters;

    public MaxAdapterResponseParameters(String adUnitId, String thirdPartyAdPlacementId, Bundle customParameters, Map<String, Object> localExtraParameters) {
        this.adUnitId = adUnitId;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.customParameters = customParameters;
        this.localExtraParameters = localExtraParameters;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    public Bundle getCustomParameters() {
        return customParameters;
    }

    public Map<String, Object> getLocalExtraParameters() {
        return localExtraParameters;
    }
}
