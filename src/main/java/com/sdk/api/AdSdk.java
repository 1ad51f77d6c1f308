package com.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry: init with the app key and the consent flags, the switches for logs and test
 * data, and the context every part reads.
 */
public class AdSdk {
    private static Context sContext;
    private static boolean sTestDataEnable;
    /**
     * An MRAID creative that, when set, replaces every banner's markup (for testing MRAID).
     */
    public static String mraidTestModel;

    public static void init(Context context, String appKey, boolean isEEA, boolean personalizationEnabled) {
        sContext = context.getApplicationContext();
        MarketConfig.setUser(appKey, isEEA, personalizationEnabled);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void enableLog() {
        Logger.isDebug = true;
    }

    public static void setTestDataEnable(boolean enable) {
        sTestDataEnable = enable;
    }

    public static boolean isTestDataEnable() {
        return sTestDataEnable;
    }

    public static boolean isForceUseMraidTestModel() {
        return !TextUtils.isEmpty(mraidTestModel);
    }

    /**
     * The consent stored by the last init; defaultValue before any.
     */
    public static boolean isPersonalizationEnabled(Context context, boolean defaultValue) {
        return MarketConfig.isPersonalizationEnabled(defaultValue);
    }

    /**
     * A landing page opened while the screen is locked waits until the user unlocks.
     */
    public static boolean getDelayOpenLandingPage() {
        return true;
    }

    /**
     * Reports how an ad request for posid ended: error 0 is success; fromLocal 1 = from the cache.
     */
    public static void doReportPicks(String posid, int error, long loadTime, int fromLocal) {
        Map<String, String> params = new HashMap<>();
        params.put("from_local", String.valueOf(fromLocal));
        BrandReport.report(error == 0 ? Const.Event.LOAD_PICKS_AD_SUCCESS : Const.Event.LOAD_PICKS_AD_FAIL,
                null, posid, error, loadTime, params);
    }
}
