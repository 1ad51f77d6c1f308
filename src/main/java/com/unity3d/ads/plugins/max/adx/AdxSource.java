package com.unity3d.ads.plugins.max.adx;

import com.google.gson.annotations.SerializedName;

/**
 * Lists the two adx sources. Each label equals the JSON name Gson uses for it, so config keys and
 * event labels use the same string.
 */
public enum AdxSource {

    @SerializedName("tradplus")
    TRADPLUS("tradplus"),
    @SerializedName("ironsource")
    IRONSOURCE("ironsource");

    private final String label;

    AdxSource(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
