/*
 * Base class for one TradPlus ad slot. load() marks the ad LOADING and calls doLoad, which takes a
 * fresh request id and either fakes a mock failure or calls the subclass's loadImpl. SDK callbacks
 * in the subclass end in loadSuccess, which stamps the load time and clears the backoff, or in
 * loadFailed, which sends an error event and schedules another doLoad on the main thread with a
 * growing delay. The backoff delay is kept per request unit id in a static map that all instances
 * share, so a replacement ad for the same unit carries on from the delay its predecessor reached
 * until some load succeeds. A non-null lock id marks the ad as held for one MAX request, and the
 * cache's selection skips locked ads.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import com.tradplus.ads.base.bean.TPAdError;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 侧重tradPlus广告IO，只管加载，其他均由TradPlusManager管理。
 */
@SuppressWarnings("all")
abstract class TradPlusAd {

    /**
     * 基础加载间隔
     */
    private static final int BASE_RETRY_INTERVAL = 12000;
    /**
     * 广告缓存过期时长
     */
    private static final int EXPIRE_TIME = 600000;
    /**
     * 最大加载间隔
     */
    private static final int MAX_RETRY_INTERVAL = 60000;
    /**
     * Delayed retries run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载间隔记录
     */
    private static final Map<String, Integer> retryIntervalRecord = new HashMap<>();

    /**
     * 当前mock拒绝次数
     */
    private int mockFailCount;
    /**
     * 此广告的状态
     */
    private Status status;
    /**
     * loadedTime stays -1 until the first success, so cacheTimeout is true for an ad that never
     * loaded. loadStartTime is reset on every attempt, so the fill duration covers only the last
     * attempt.
     */
    private long loadedTime = -1, loadStartTime = -1;
    /**
     * requestUnitId and scene start as empty strings, not null. A null lockMaxRequestId means the
     * ad is unlocked.
     */
    private String requestId, requestUnitId = "", scene = "", lockMaxRequestId;

    public TradPlusAd() {
        status = Status.IDLE;
        requestId = "";
    }

    /**
     * 执行加载
     */
    private void doLoad() {
        refreshRequestId();
        TradPlusCfg.log("Load Tpx, " + TradPlusCfg.baseLog(this));
        loadStartTime = System.currentTimeMillis();
        // Mock failures come before a real load. With mockRetryTimes 2, the first attempt fails
        // (count 1), the retry fails (count 2), and the third attempt sees 2 == 2, resets the
        // count and really loads. With 0, it loads at once.
        int mockRetryTimes = AdxUtils.getMockRetryTimes(getRequestUnitId());
        if (mockRetryTimes == mockFailCount) {
            mockFailCount = 0;
            loadImpl();
        } else {
            mockFailCount++;
            TradPlusCfg.log("Mock load failed " + TradPlusCfg.baseLog(this));
            // A mock failure takes the same path as a real one, so it also sends an error event
            // and schedules a backoff retry.
            loadFailed(new TPAdError(-1, "Mock Failed"));
        }
    }

    private void refreshRequestId() {
        requestId = UUID.randomUUID().toString();
        TradPlusCfg.log("RefreshRequestId, " + TradPlusCfg.baseLog(this));
    }

    /**
     * 加载失败后计算重试时间并重新加载
     */
    private void retry() {
        int retryInterval;
        // The delay grows by 12 s for each failure in a row on the same unit: 12, 24, 36, 48, 60
        // s. At 60 s the check fails and the delay stays there.
        if (retryIntervalRecord.containsKey(requestUnitId)) {
            retryInterval = retryIntervalRecord.get(requestUnitId);
            if (retryInterval < MAX_RETRY_INTERVAL) {
                retryInterval += BASE_RETRY_INTERVAL;
            }
        } else {
            retryInterval = BASE_RETRY_INTERVAL;
        }
        retryIntervalRecord.put(requestUnitId, retryInterval);
        TradPlusCfg.log("Retry load after " + (retryInterval / 1000.0) + "s, " + TradPlusCfg.baseLog(this));
        // The instance is passed as the token so that cancelRetry can remove just this ad's
        // pending retry. doLoad runs before the event so that the event carries the request id it
        // just created.
        HandlerCompat.postDelayed(mainHandler, () -> {
            doLoad();
            TradPlusEventHandler.sendTpxRequest(requestId, getAdFormat(), requestUnitId, TradPlusEventHandler.SCENE_RETRY);
        }, this, retryInterval);
    }

    /**
     * Drops a retry still pending; destroy calls it.
     */
    protected final void cancelRetry() {
        // Only callbacks posted with this instance as the token are removed. Retries of other ads
        // on the same handler stay queued.
        mainHandler.removeCallbacksAndMessages(this);
    }

    public boolean cacheTimeout() {
        // EXPIRE_TIME is 600000 ms, so a loaded ad counts as expired once more than ten minutes
        // have passed since its last success.
        return System.currentTimeMillis() - loadedTime > EXPIRE_TIME;
    }

    public abstract void destroy();

    /**
     * @return 广告类型
     */
    public abstract int getAdFormat();

    protected String getAdFormatLabel() {
        switch (getAdFormat()) {
            case 0:
                return "banner";
            case 1:
                return "interstitial";
            case 2:
                return "reward";
            default:
                return "unknown";
        }
    }

    /**
     * @return 此广告的eCPM
     */
    public double getEcpm() {
        // A mock price for the real unit id takes precedence over the SDK's price string.
        Double mockEcpm = AdxUtils.getMockEcpm(getRealUnitId());
        if (mockEcpm != null) {
            return mockEcpm;
        }
        try {
            String sEcpm = getEcpmString();
            // A missing or unparsable price string gives 0.0, which keeps the ad out of any price
            // band whose floor is above zero.
            if (sEcpm != null) {
                return Double.parseDouble(sEcpm);
            } else {
                return 0.0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    protected abstract String getEcpmString();

    /**
     * @return 最后完成加载的时间
     */
    public long getLoadedTime() {
        return loadedTime;
    }

    final String getLockMaxRequestId() {
        return lockMaxRequestId;
    }

    public abstract String getRealUnitId();

    final String getRequestId() {
        return requestId;
    }

    public final String getRequestUnitId() {
        return requestUnitId;
    }

    /**
     * 定位到某次请求的加载失败、展示、点击等事件
     */
    public String getScene() {
        return scene;
    }

    /**
     * @return 此广告的状态
     */
    public final Status getStatus() {
        return status;
    }

    public final boolean isLocked() {
        return lockMaxRequestId != null;
    }

    public abstract boolean isReady();

    /**
     * 开始加载
     */
    public final void load() {
        // Status stays LOADING through failures and pending retries, so calling load() while a
        // retry waits does nothing. A LOADED ad can be loaded again.
        if (status == Status.LOADING) {
            return;
        }
        setStatus(Status.LOADING);
        doLoad();
    }

    /**
     * 当加载失败时调用
     */
    protected void loadFailed(TPAdError error) {
        if (error == null) {
            TradPlusEventHandler.sendTpxError(requestId, getAdFormat(), "no error message");
        } else {
            TradPlusEventHandler.sendTpxError(requestId, getAdFormat(), error.getErrorCode() + "-" + error.getErrorMsg());
        }
        retry();
    }

    /**
     * 实际加载实现
     */
    protected abstract void loadImpl();

    /**
     * 当加载成功时调用
     */
    protected void loadSuccess() {
        loadedTime = System.currentTimeMillis();
        // Removing the unit's entry restarts the backoff at 12 s for the next failure on this
        // unit.
        retryIntervalRecord.remove(requestUnitId);
        setStatus(Status.LOADED);
        // Format 0 (banner) sends no fill event; interstitial and reward ads report their fill
        // time and price.
        if (getAdFormat() != 0) {
            TradPlusEventHandler.sendTpxFill(requestId, getAdFormat(), getRealUnitId(), (int) (loadedTime - loadStartTime), getEcpm());
        }
    }

    /**
     * Locking overwrites any earlier id. isLocked is true for any non-null argument.
     */
    public final void lock(String maxRequestId) {
        lockMaxRequestId = maxRequestId;
        TradPlusCfg.log("Lock, " + TradPlusCfg.baseLog(this));
    }

    public final void setRequestUnitId(String requestUnitId) {
        this.requestUnitId = requestUnitId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    protected final void setStatus(Status status) {
        this.status = status;
    }

    public final void unlock() {
        TradPlusCfg.log("Unlock, " + TradPlusCfg.baseLog(this));
        lockMaxRequestId = null;
    }

    /**
     * 广告状态
     */
    public enum Status {
        IDLE, LOADING, LOADED
    }

}
