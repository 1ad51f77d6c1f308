/*
 * Base for ad clients that stores the ad format and platform, builds the UnityHandler that relays
 * this client's events, and guards teardown so subclass cleanup runs once. Per-placement extra
 * parameters live in a map that subclasses fill and findValueForKey reads.
 */
package com.unity3d.ads.plugins.base;

import android.os.Bundle;

import com.unity3d.ads.plugins.core.Platform;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdClient implements IAdClient {

    public static final String KEY_CUSTOM_DATA = "custom_data";
    public static final String KEY_SHOW_SCENE = "show_scene";

    private final int mAdFormat;
    private final Platform mPlatform;
    protected final UnityHandler mUnityHandler;
    private boolean isDestroyed;

    protected final Map<String, Bundle> mExtraParameters = new HashMap<>();

    public BaseAdClient(int adFormat, Platform platform, IUnityCallback callback) {
        mAdFormat = adFormat;
        mPlatform = platform;
        RequestParams reqParams = new RequestParams.Builder(adFormat, platform).build();
        // The handler receives this client before any subclass constructor has run; it later calls
        // isDestroyed on it to decide whether to deliver callbacks.
        mUnityHandler = new UnityHandler(this, reqParams, callback);
    }

    @Override
    public int adFormat() {
        return mAdFormat;
    }

    @Override
    public Platform platform() {
        return mPlatform;
    }

    @Override
    public final void destroy(String placementId) {
        if (isDestroyed) {
            return;
        }
        // The flag is set before destroyInternal runs, so a repeated or nested destroy call
        // returns at once and subclass cleanup happens once per client.
        isDestroyed = true;
        destroyInternal(placementId);
    }

    protected abstract void destroyInternal(String placementId);

    @Override
    public final boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Returns null when the placement has no bundle or its bundle lacks the key.
     */
    public String findValueForKey(String placementId, String key) {
        Bundle bundle = mExtraParameters.get(placementId);
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

}
