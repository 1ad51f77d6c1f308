/*
 * A custom mediation adapter that limits the shared base adapter to the IronSource source and
 * reports the LevelPlay SDK version as its own.
 */
package com.unity3d.ads.plugins.max.adx.ironsource;

import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.plugins.max.adx.AdxCustomMediationAdapter;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.mediation.LevelPlay;

public class IsAdxMediationAdapter extends AdxCustomMediationAdapter {

    public IsAdxMediationAdapter(AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    @Override
    protected AdxSource[] getExpectAdxSourceSet() {
        // Single-element set: only IronSource sources are expected by this adapter.
        return new AdxSource[]{AdxSource.IRONSOURCE};
    }

    @Override
    public String getSdkVersion() {
        return LevelPlay.getSdkVersion();
    }
}
