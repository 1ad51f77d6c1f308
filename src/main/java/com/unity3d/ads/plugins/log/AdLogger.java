/*
 * Writes one info log line for each ad client call and each ad callback. Every public method hands
 * its ad unit, plus an optional message built from its arguments, to Log. Log assembles the line
 * from four parts: the calling method's name (found by walking the current stack), the client's
 * hash code, the format name and the platform name. The format and platform are read from the
 * request params once, at construction, and stay fixed.
 */
package com.unity3d.ads.plugins.log;

import android.text.TextUtils;

import com.unity3d.ads.plugins.AdFormatName;
import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;

class AdLogger implements IAdLogger {
    private final IAdClient adClient;
    private final Platform platform;
    private final int adFormat;

    /**
     * The short Log overloads reuse these two values, so only the ad unit and message vary per
     * call.
     */
    public AdLogger(IAdClient adClient, RequestParams requestParams) {
        this.adClient = adClient;
        adFormat = requestParams.mAdFormat;
        platform = requestParams.mPlatform;
    }

    private void Log(String adUnit) {
        Log(platform, adFormat, adUnit, null);
    }

    private void Log(String adUnit, String message) {
        Log(platform, adFormat, adUnit, message);
    }

    /**
     * The stack is scanned from the top, and each AdLogger frame overwrites methodName. The scan
     * stops at the first frame that is not one of the helper names. For example, OnAdLoaded ->
     * Log(adUnit, msg) -> Log(4 args) -> getCallerMethodName yields "OnAdLoaded". If only helper
     * frames exist, as when the public Log is called from outside, the result is "Log". With no
     * AdLogger frame at all, the result is "".
     */
    private static String getCallerMethodName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null) {
            return "";
        }
        String methodName = null;
        for (StackTraceElement element : stackTraceElements) {
            if (AdLogger.class.getName().equals(element.getClassName())) {
                methodName = element.getMethodName();
                if (!Arrays.asList("getCallerMethodName", "Log").contains(methodName)) {
                    break;
                }
            }
        }
        // OnBannerAdRequest and OnFullScreenAdRequest both contain "AdRequest", so they are logged
        // under the single name "OnAdRequest".
        if (!TextUtils.isEmpty(methodName) && methodName.contains("AdRequest")) {
            methodName = "OnAdRequest";
        }
        if (methodName == null) {
            return "";
        }
        return methodName;
    }

    public void Log(Platform platform, int adFormat, String adUnit, String message) {
        // Example output: 【OnAdClosed】{client_id=@12345,<format>_Applovin_Max_unitA,message =>
        // null}. A null message prints as the text "null" because %s formats null that way.
        String format = String.format("【%s】{client_id=@%s,%s_%s_%s,message => %s}",
                getCallerMethodName(),
                adClient.hashCode(),
                AdFormatName.getPlatformName(adFormat),
                platform.platformName,
                adUnit,
                message);
        L.i(format);
    }

    @Override
    public void CallDestroyAd(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void CallHideAd(String adUnit) {
        Log(adUnit);
    }

    @Override
    public final void CallShowAd(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void OnAdBiddingFailure(String adUnit, IErrorClient errorClient) {
        Log(adUnit, errorClient.toJsonString());
    }

    @Override
    public void OnAdBiddingSuccess(String adUnit, IMediationAd mediationAd) {
        Log(adUnit, mediationAd.toJsonString());
    }

    @Override
    public void OnAdClicked(String adUnit, ExtraParams extraParams) {
        // A missing ExtraParams gives a null message, which prints as "null" instead of throwing.
        Log(adUnit, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnAdClosed(String adUnit, ExtraParams extraParams) {
        Log(adUnit, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnAdFailedToLoad(String adUnit, IErrorClient errorClient) {
        Log(adUnit, errorClient.toJsonString());
    }

    @Override
    public void OnAdFailedToShow(String adUnit, IErrorClient errorClient) {
        Log(adUnit, errorClient.toJsonString());
    }

    @Override
    public void OnAdImpression(String adUnit, ExtraParams extraParams) {
        Log(adUnit, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnAdLoaded(String adUnit, IMediationAd mediationAd) {
        Log(adUnit, mediationAd.toJsonString());
    }

    @Override
    public void OnAdPaid(String adUnit, AdValue adValue, ExtraParams extraParams) {
        // extraParams is formatted with its toString here, unlike the JSON form used by the other
        // callbacks.
        Log(adUnit, String.format("value:%d,currencyCode:%s,extraParams:%s",
                adValue.getValue(),
                adValue.getCurrencyCode(),
                extraParams));
    }

    @Override
    public void OnBannerAdRequest(String adUnit, int width, int height, int bannerPosition) {
        Log(adUnit, String.format("width:%d,height:%d,position:%d",
                width,
                height,
                bannerPosition));
    }

    @Override
    public void OnBannerDetailClosed(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void OnBannerDetailOpened(String adUnit) {
        Log(adUnit);
    }

    @Override
    public final void OnFullScreenAdRequest(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void OnUserEarnedReward(String adUnit, Reward reward, ExtraParams extraParams) {
        Log(adUnit, String.format("reward:%s,extraParams:%s",
                reward,
                extraParams));
    }

    @Override
    public final void SetExtraParameter(String adUnit, String key, String value) {
        // The key and value are joined as "key:value", so a call with ("u", "k", "v") logs the
        // message "k:v".
        Log(adUnit, key + ":" + value);
    }

    @Override
    public boolean isInterceptAdCreativeRequest(String adUnit) {
        // Only the query is logged, and interception is never reported as active.
        Log(adUnit);
        return false;
    }

    @Override
    public void notifyLoadAdCreative(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void notifyLoss(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void notifyNotLoadAdCreative(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void notifyWin(String adUnit) {
        Log(adUnit);
    }

    @Override
    public void setInterceptAdCreativeRequest(String adUnit, boolean isIntercept) {
        Log(adUnit, "isIntercept=" + isIntercept);
    }
}
