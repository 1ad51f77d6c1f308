/*
 * Holds ad details in an ExtraParams bag and renders them as JSON, which toString also returns;
 * create always hands back the one shared instance built empty.
 */
package com.unity3d.ads.plugins.ad;

import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.base.ExtraParams;

/**
    mediation ad info

 */
public class MediationAd implements IMediationAd {

    private final static MediationAd sEmptyMediationAd = new MediationAd();

    @Override
    public final String toJsonString() {
        return mExtraParams.toJsonString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    protected final ExtraParams mExtraParams = new ExtraParams();

    protected MediationAd() {
    }

    public static IMediationAd create() {
        return sEmptyMediationAd;
    }

}
