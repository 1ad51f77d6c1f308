/*
 * An immutable request description, made through Builder, that holds an ad format and a Platform;
 * IAdLogger.create takes one together with its client.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.core.Platform;

public class RequestParams {
    public final int mAdFormat;
    public final Platform mPlatform;

    /**
     * Only Builder.build calls this, copying the builder's two final fields.
     */
    private RequestParams(Builder builder) {
        mAdFormat = builder.adFormat;
        mPlatform = builder.platform;
    }

    public static class Builder {
        private final int adFormat;
        private final Platform platform;

        public Builder(int adFormat, Platform platform) {
            this.adFormat = adFormat;
            this.platform = platform;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }
}
