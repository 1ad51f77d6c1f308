/*
 * Loads and shows one AppLovin MAX interstitial per client for the Unity plugin, and can fetch an
 * Amazon APS bid first. loadImpl uses the static LoadingManager to refuse overlapping loads of the
 * same unit. It then configures the lazily created MaxInterstitialAd with extra parameters from
 * mExtraParameters and loads it, either directly or after the bid returns. The single mCallback
 * receives all SDK events and forwards them to mUnityHandler, passing on only the first load
 * result of each load. destroyInternalImpl drops the cached ad, so the next load builds a new one.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.max.adx.AdxBridge;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialClient extends BaseInterstitialClient {
    /**
     * Told about the ad when a load starts and again on each successful load.
     */
    private final AdxBridge adxBridge = new AdxBridge();

    public MaxInterstitialClient(UnityInterstitialCallback2 unityInterstitialCallback) {
        super(ApplovinCfg.sPlatform, unityInterstitialCallback);
    }

    /**
     * Created on the first load and reused until destroyInternalImpl clears it; its unit id is
     * fixed when it is created.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Unit id of the most recent load call, which mCallback uses to clear the LoadingManager
     * record. It is set even when that load is rejected as overlapping.
     */
    private String mUnitId = "";

    /**
     * Builds the ad on first use and attaches mCallback as both load and revenue listener. Once
     * the field is set, the unitId argument is ignored, so a later load with another unit id
     * reuses the first ad.
     */
    private MaxInterstitialAd getMaxInterstitialAd(Activity activity, String unitId) {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(unitId, activity);
            interstitialAd.setListener(mCallback);
            interstitialAd.setRevenueListener(mCallback);
        }
        return interstitialAd;
    }

    /**
     * Finishes an APS-backed load: the bid response or bid error is stored as a local extra
     * parameter under the given key before loadAd, so MAX gets the bid outcome with the request.
     */
    private void loadMaxAd(MaxInterstitialAd ad, String unitId, String extraParameterKey, Object extraParameterObj) {
        // the client may have been destroyed while waiting for the bid
        if (isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max interstitial ad already destroyed when load"));
            return;
        }
        ad.setLocalExtraParameter(extraParameterKey, extraParameterObj);
        ad.loadAd();
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Returns false until a load has created the ad and the SDK reports it ready; the unitId
     * argument is not consulted.
     */
    @Override
    public boolean isReady(String unitId) {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    protected void loadImpl(Activity activity, String unitId) {
        mUnitId = unitId;
        // A record younger than the time limit rejects this load with a failure. An older record
        // falls through and is replaced in addRecord.
        if (LoadingManager.inLoading(unitId)) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Loading multiple ads at the same time is not supported"));
            return;
        }
        // Registering before the flag reset means a synthetic timeout failure for an earlier,
        // unreported load is still forwarded. The reset then lets this load's own result through.
        LoadingManager.addRecord(unitId, mCallback);
        hasLoadResultCallback = false;

        MaxInterstitialAd interstitial = getMaxInterstitialAd(activity, unitId);
        adxBridge.onLoadMaxInterstitialAd(interstitial);

        // Keys in the unit's extra bundle are handled three ways: aps_unit_id selects the APS bid,
        // show_scene and custom_data are kept back for showImpl, and every other key is passed to
        // the ad as a string extra parameter.
        String appLovinApsUnitId = null;
        Bundle bundle = mExtraParameters.get(unitId);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if ("aps_unit_id".equals(key)) {
                    appLovinApsUnitId = bundle.getString("aps_unit_id");
                } else {
                    List<String> filterKeyList = Arrays.asList("show_scene", "custom_data");
                    if (!filterKeyList.contains(key)) {
                        interstitial.setExtraParameter(key, bundle.getString(key));
                    }
                }
            }
        }
        L.i("MAX->APS get aps unit id: " + appLovinApsUnitId);
        // A bid is requested only when an APS unit id is present and the APS SDK is initialized.
        // The MAX load then runs inside whichever bid callback fires.
        if (!TextUtils.isEmpty(appLovinApsUnitId) && AdRegistration.isInitialized()) {
            L.i("MAX->APS interstitial start load aps bid response");
            ApsHelper.loadApsBid(new DTBAdSize.DTBInterstitialAdSize(appLovinApsUnitId), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    L.i("MAX->APS interstitial bid failed. " + adError.getCode() + " " + adError.getMessage());
                    loadMaxAd(interstitial, unitId, "amazon_ad_error", adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    L.i("MAX->APS interstitial bid success.");
                    loadMaxAd(interstitial, unitId, "amazon_ad_response", dtbAdResponse);
                }
            });
        } else {
            interstitial.loadAd();
        }
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        // Both checks report a show failure to Unity instead of throwing; they cover a show before
        // any load and a show before the load completes.
        if (interstitialAd == null) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is null."));
            return;
        }
        if (!interstitialAd.isReady()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is not ready yet."));
            return;
        }

        // The scene is passed both as a local extra parameter and as the showAd placement, and
        // custom_data goes as the second argument.
        String scene = findValueForKey(unitId, "show_scene");
        interstitialAd.setLocalExtraParameter("show_scene", scene);
        interstitialAd.showAd(scene, findValueForKey(unitId, "custom_data"));
    }

    /**
     * Combines the two listener interfaces so that one object can serve as both load and revenue
     * listener.
     */
    private interface MaxInterstitialCallback extends MaxAdListener, MaxAdRevenueListener {
    }

    // Only the first load result of each load is forwarded. A synthetic timeout failure from
    // addRecord sets this flag, so a late real result for that load is dropped.
    private boolean hasLoadResultCallback;

    /**
     * Both load outcomes clear the LoadingManager record for mUnitId before reporting. Display,
     * click, hide and revenue events go straight to mUnityHandler.
     */
    private final MaxInterstitialCallback mCallback = new MaxInterstitialCallback() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (hasLoadResultCallback) {
                return;
            }
            hasLoadResultCallback = true;

            LoadingManager.removeRecord(mUnitId);
            adxBridge.onMaxAdLoaded(ad);
            mUnityHandler.OnAdLoaded(ad.getAdUnitId(), new MaxRevenueAd(ad));
        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            if (hasLoadResultCallback) {
                return;
            }
            hasLoadResultCallback = true;

            LoadingManager.removeRecord(mUnitId);
            mUnityHandler.OnAdFailedToLoad(unitId, ApplovinCfg.ToErrorClientForAdLoadFailed(maxError));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            mUnityHandler.OnAdFailedToShow(ad.getAdUnitId(), ApplovinCfg.ToErrorClient(maxError));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mUnityHandler.OnAdImpression(ad.getAdUnitId(), ApplovinCfg.buildExtraParams(ad));
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            mUnityHandler.OnAdClicked(ad.getAdUnitId());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            mUnityHandler.OnAdClosed(ad.getAdUnitId());
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            long revenue = ApplovinCfg.getRevenueInMicros(ad);
            mUnityHandler.OnAdPaid(ad.getAdUnitId(), new AdValue(revenue), ApplovinCfg.buildExtraParams(ad));
        }
    };

    /**
     * Process-wide record of in-flight interstitial loads keyed by unit id, shared by every client
     * instance. The methods are synchronized so that the check, the put and the remove do not
     * interleave.
     */
    private static class LoadingManager {
        static synchronized void addRecord(String unitId, MaxInterstitialCallback callback) {
            // A replaced record belongs to a load that never reported. Its callback, which may
            // belong to another client, gets a synthetic loading-timeout failure.
            LoadingRecord record = mLoadingRecordMap.put(unitId, new LoadingRecord(callback));
            if (record != null) {
                // load failed if the loading timeout
                record.lastLoadCallback.onAdLoadFailed(unitId, new MaxErrorImpl(-1, "loading timeout"));
            }
        }

        static synchronized boolean inLoading(String unitId) {
            LoadingRecord record = mLoadingRecordMap.get(unitId);
            if (record == null) {
                return false;
            } else {
                // Elapsed time is measured with elapsedRealtime and truncated to whole seconds,
                // then compared with a limit of 30. For example, 30,999 ms becomes 30 and still
                // counts as loading, while 31,000 ms becomes 31 and does not.
                long duration = SystemClock.elapsedRealtime() - record.lastLoadTime;
                long limitLoadTime = TimeUnit.SECONDS.toSeconds(30L);
                return TimeUnit.MILLISECONDS.toSeconds(duration) <= limitLoadTime;
            }
        }

        static synchronized void removeRecord(String unitId) {
            mLoadingRecordMap.remove(unitId);
        }

        private static final Map<String, LoadingRecord> mLoadingRecordMap = new ConcurrentHashMap<>();

        /**
         * Holds the load start time and the callback to notify if a newer load replaces this one.
         */
        private static class LoadingRecord {
            public final long lastLoadTime;
            public final MaxInterstitialCallback lastLoadCallback;

            public LoadingRecord(MaxInterstitialCallback callback) {
                lastLoadTime = SystemClock.elapsedRealtime();
                lastLoadCallback = callback;
            }
        }
    }
}
