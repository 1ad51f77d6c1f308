/*
 * Base state and event plumbing for a single ad from an ADX source. load gives the ad a fresh
 * request id and sends a request event. It then either calls the subclass's performLoad or fakes a
 * failure according to AdxMocker. The subclass reports back through onAdxAdLoaded or
 * onAdxAdLoadFailed, which record timing, send fill or error events and pass the ad to the
 * adapter's cache manager. Display callbacks go to adapterListener only while one is set. A Max
 * request can lock the ad until unlock, and destroy returns it to the adapter before subclass
 * cleanup.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.ads.plugins.max.adx.callback.AdxAdAdapterListener;

import java.util.UUID;

public abstract class AdxBaseAd<T extends AdxAdAdapterListener> implements AdxAdAdapterListener {
    /**
     * Ten minutes, 600,000 ms, measured from loadedTime.
     */
    private static final long EXPIRE_TIME = 10 * 60 * 1000;

    public final String requestUnitId;
    public final AdxSource adxSource;
    public String requestScene = "";

    protected final AdxAdBaseAdapter adapter;
    /**
     * While this is null, display callbacks are only logged. unlock and destroy reset it to null.
     */
    protected @Nullable T adapterListener;

    /**
     * Stays -1 until the first onAdxAdLoaded. It shares the elapsedRealtime clock with
     * loadStartTime, so their difference is the load latency in milliseconds.
     */
    private long loadedTime = -1;
    private String requestId = "";
    private long loadStartTime = -1;
    /**
     * A non-null value marks the ad as locked; isLocked reads only this field.
     */
    private @Nullable String maxRequestId; // 锁定者
    private @Nullable String scene = "";

    /**
     * Counts consecutive simulated failures for this instance and resets to 0 when a real load is
     * sent.
     */
    private int mockFailCount;

    public AdxBaseAd(Activity activity, String unitId, AdxSource adxSource) {
        adapter = AdxManager.instance().getAdapter(adxSource);
        requestUnitId = unitId;
        this.adxSource = adxSource;
    }

    public final double getEcpm() {
        // A mock value from AdxMocker for the requested unit id overrides the network's eCPM, so
        // fill events and toString report the mock value.
        Double mockEcpm = AdxMocker.getMockEcpm(requestUnitId);
        return mockEcpm != null ? mockEcpm : getLoadedEcpm();
    }

    /**
     * 获得实际返回广告的 ecpm
     */
    protected abstract double getLoadedEcpm();

    /**
     * 广告Format
     * @return 参加 AdxUtils.getAdFormatLabel(int)
     */
    public abstract int getAdFormat();

    /**
     * 广告网络
     */
    public abstract String getAdNetworkName();

    /**
     * 广告网络的广告ID、PlacementId等
     */
    public String getAdNetworkId() {
        return null;
    }

    /**
     * 广告网络的广告位名称
     */
    public abstract String getAdNetworkPlacementName();

    /**
     * 获得实际返回广告的 unitId
     */
    public String getLoadedUnitId() {
        return requestUnitId;
    }

    /**
     * 获得实际缓存时间
     * @return -1代表尚未加载成功
     */
    public final long getLoadedTime() {
        return loadedTime;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final @Nullable String getScene() {
        return scene;
    }

    public final void setScene(@Nullable String scene) {
        this.scene = scene;
    }

    public final String getAdFormatLabel() {
        return AdxUtils.getAdFormatLabel(getAdFormat());
    }

    public final void setAdapterListener(@Nullable T listener) {
        adapterListener = listener;
    }

    /**
     * 广告是否就绪
     */
    public abstract boolean isReady();

    /**
     * 广告是否超时，加载成功超过 10 分钟视为超时
     */
    public final boolean cacheTimeout() {
        // Before any successful load, loadedTime is -1, so this returns true once device uptime
        // passes ten minutes. An ad loaded at 100,000 ms becomes timed out after 700,000 ms.
        return SystemClock.elapsedRealtime() - loadedTime > EXPIRE_TIME;
    }

    private void refreshRequestId() {
        // Appending the wall-clock time to a random UUID gives each load call a new id, which ties
        // together its request, fill and error events.
        requestId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
        AdxUtils.log("RefreshRequestId, " + this);
    }

    /**
     * 开始广告请求
     */
    public final void load() {
        // The id is refreshed before the request event is sent, so the event and any later fill or
        // error event carry the same id.
        refreshRequestId();
        AdxEventHandler.sendAdxRequest(requestId, adxSource, getAdFormat(), requestUnitId, requestScene);
        loadStartTime = SystemClock.elapsedRealtime();
        // 按 mock 配置先模拟失败若干次，次数用完后再真正请求
        int mockRetryTimes = AdxMocker.getMockRetryTimes(requestUnitId);
        // With a mock retry count of 2, the first two calls fail with "Mock Failed", and the third
        // resets the counter and loads for real. With a count of 0, every call loads immediately.
        if(mockRetryTimes == mockFailCount) {
            mockFailCount = 0;
            performLoad();
            return;
        }
        mockFailCount++;
        // The simulated failure takes the same path as a real one, so it sends an error event with
        // code -1 and notifies the adapter.
        onAdxAdLoadFailed(new AdxError(-1, "Mock Failed"));
    }

    /**
     * 被指定的 Max 请求锁定
     */
    public final void lockByMaxRequestId(@NonNull String maxRequestId) {
        this.maxRequestId = maxRequestId;
        AdxUtils.log("Lock: " + this);
    }

    /**
     * 返回是否为锁定状态
     */
    public final boolean isLocked() {
        return maxRequestId != null;
    }

    /**
     * 解除锁定
     */
    public final void unlock() {
        AdxUtils.log("Unlock: " + this);
        // Unlocking also drops the listener, so later display callbacks are only logged.
        setAdapterListener(null);
        maxRequestId = null;
    }

    /**
     * 销毁广告
     */
    public final void destroy(boolean expire) {
        String reason;
        if(expire) {
            reason = "广告过期";
        }
        else {
            reason = "展示完后销毁, " + this;
        }
        AdxUtils.log("destroy, 原因=" + reason);

        // The adapter's cache manager is told first; then the listener is dropped, and only after
        // that does the subclass release its resources.
        adapter.onAdDestroy(this, expire);
        setAdapterListener(null);
        performDestroy();
    }

    protected abstract void performLoad();

    protected abstract void performDestroy();

    @Override
    public final void onAdxAdLoadFailed(@NonNull AdxError error) {
        AdxUtils.log("onAdxAdLoadFailed, errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", " + this);
        AdxEventHandler.sendAdxError(requestId, getAdFormat(), error.getErrorCode() + "-" + error.getErrorMsg());
        adapter.onAdLoadFailed(this);
    }

    @Override
    public final void onAdxAdLoaded() {
        loadedTime = SystemClock.elapsedRealtime();
        AdxUtils.log("onAdxAdLoaded, " + this);
        // Format 0 is the banner format, so banner fills send no fill event but still reach the
        // adapter. The reported latency is the milliseconds from load start to now, cast to int.
        if(getAdFormat() != 0) {
            AdxEventHandler.sendAdxFill(requestId, adxSource, getAdFormat(), requestUnitId, (int) (loadedTime - loadStartTime), getEcpm(), getAdNetworkName());
        }
        adapter.onAdLoaded(this);
    }

    @Override
    public final void onAdxAdClicked() {
        AdxUtils.log("onAdxAdClicked, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdClicked();
        }
    }

    @Override
    public final void onAdxAdImpression() {
        AdxUtils.log("onAdxAdImpression, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdImpression();
        }
    }

    @Override
    public final void onAdxAdShowFailed(AdxError error) {
        AdxUtils.log("onAdxAdShowFailed, errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdShowFailed(error);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "AdxBaseAd{" +
                "adxSource='" + adxSource + '\'' +
                ", format='" + getAdFormatLabel() + '\'' +
                ", requestUnitId='" + requestUnitId + '\'' +
                ", loadedUnitId='" + getLoadedUnitId() + '\'' +
                ", networkName='" + getAdNetworkName() + '\'' +
                ", networkId='" + getAdNetworkId() + '\'' +
                ", networkPlacementName='" + getAdNetworkPlacementName() + '\'' +
                ", requestId='" + requestId + '\'' +
                ", lockMaxRequestId='" + maxRequestId + '\'' +
                ", requestScene='" + requestScene + '\'' +
                ", ecpm='" + getEcpm() + '\'' +
                ", loadedTime='" + loadedTime + '\'' +
                ", loadStartTime='" + loadStartTime + '\'' +
                ", scene='" + scene + '\'' +
                '}';
    }
}
