/*
 * Holds the process-wide Audience Network setup and the bidder token shared by all clients. config
 * runs once: it sets the SDK debug, test and error modes, stores the app id, initializes the ad
 * SDK and the bidding kit, and prefetches a token. retrieveToken and fetchBiddingToken work only
 * on the main thread and re-post themselves there otherwise. A token fetch runs on a worker, and
 * its result is stored and delivered to queued callbacks back on the main thread. Once a non-empty
 * token is stored, later requests receive it straight away.
 */
package com.unity3d.ads.plugins.facebook;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.core.Platform;

import java.util.ArrayList;
import java.util.List;

public final class FacebookCfg {
    public static final Platform sPlatform = new Platform(50001, "Facebook");
    public static ErrorClient sBidResponseNullErrorClient =
            ErrorClient.create(-1, "BidResponse is null");
    private static final FacebookCfg _cfg = new FacebookCfg();

    /**
     * Set by the first config; a later call throws in test mode and is ignored otherwise.
     */
    private boolean _hadConfig = false;

    public static FacebookCfg getDefault() {
        return _cfg;
    }

    private String appId;
    private String token;
    /**
     * True while a token fetch is running, so later requests queue instead of starting another
     * fetch.
     */
    private boolean isFetchBiddingToken = false;
    /**
     * Callbacks waiting for a token; they are added and removed only on the main thread.
     */
    private final List<QueryCallback<String>> mCallbacks = new ArrayList<>();

    private FacebookCfg() {
    }

    public void config(Context context, String appId) {
        boolean isTestMode = isTestMode();
        if (_hadConfig) {
            if (isTestMode) {
                throw new RuntimeException("Don't config twice");
            }
            return;
        }

        BiddingKit.setDebugBuild(PluginManager.isDebugMode());
        AdSettings.setDebugBuild(PluginManager.isDebugMode());

        if (isTestMode) {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        } else {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        }
        AdSettings.setTestMode(isTestMode);
        AdSettings.clearTestDevices();

        FacebookCfg.getDefault().appId = appId;

        // Marked before the SDK initializes, so another config call is blocked even if a step
        // below throws.
        _hadConfig = true;

        AudienceNetworkAds.initialize(context);

        BiddingKit.init(context);

        fetchBiddingToken(context);
    }

    private void fetchBiddingToken(Context context) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler.postMain(() -> fetchBiddingToken(context));
            return;
        }

        if (isFetchBiddingToken) {
            return;
        }

        isFetchBiddingToken = true;

        Handler.postWork(() -> {
            String token = DynamicLoaderFactory.makeLoader(context).createBidderTokenProviderApi()
                    .getBidderToken(context);
            Handler.postMain(() -> {
                this.token = token;
                isFetchBiddingToken = false;
                // Loops over a copy so that each callback can be removed from mCallbacks during
                // the loop.
                ArrayList<QueryCallback<String>> callbacks =
                        new ArrayList<>(mCallbacks);
                for (QueryCallback<String> t : callbacks) {
                    t.onResult(token);
                    mCallbacks.remove(t);
                }
            });
        });
    }

    public void retrieveToken(Context context, QueryCallback<String> callback) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler.postMain(() -> retrieveToken(context, callback));
            return;
        }

        // A cached non-empty token is handed over without queuing; an empty or null one leads to a
        // fetch.
        if (!TextUtils.isEmpty(token)) {
            callback.onResult(token);
            return;
        }

        if (callback != null) {
            mCallbacks.add(callback);
        }

        // A fetch already in flight will deliver its token to the callback just queued.
        if (isFetchBiddingToken) {
            return;
        }

        fetchBiddingToken(context);
    }

    public boolean isTestMode() {
        return PluginManager.isTestMode();
    }

    static AdSize getAdSize(int width, int height) {
        // Examples: 320x50 gives BANNER_HEIGHT_50, 728x90 gives BANNER_HEIGHT_90, 300x250 gives
        // RECTANGLE_HEIGHT_250, and a height above 250, such as 480, falls back to
        // BANNER_HEIGHT_50.
        if (width == 320 && height == 50) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (height <= 100) {
            return AdSize.BANNER_HEIGHT_90;
        } else if (height <= 250) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }

        return AdSize.BANNER_HEIGHT_50;
    }

    public String getAppId() {
        return appId;
    }
}
