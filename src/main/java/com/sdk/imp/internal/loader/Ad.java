package com.sdk.imp.internal.loader;

import com.sdk.api.AdStatus;
import com.sdk.utils.Commons;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the exchange sends it (fields: see AppLoader). The JSON is kept whole, with the local
 * state in it (status, show = times shown, create_time = when it was loaded), so that
 * MarketStorage can store it as it is.
 */
public class Ad {
    private final JSONObject mJson;
    private boolean mNeedPrepareWebView = true;
    private boolean mVideoOnlyWifi;

    Ad(JSONObject json) {
        mJson = json;
    }

    public static Ad createAd(String pkg) {
        Ad ad = new Ad(new JSONObject());
        ad.put("pkg", pkg);
        return ad;
    }

    private void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    JSONObject json() {
        return mJson;
    }

    /**
     * The ad's id, the key it is stored under.
     */
    String key() {
        return mJson.optString("id");
    }

    /**
     * Marks a freshly loaded ad: its placement (when the exchange leaves it out) and load time.
     */
    void onLoaded(String posid, long now) {
        if (!mJson.has("posid")) {
            put("posid", posid);
        }
        put("create_time", now);
    }

    /**
     * Shown less often than imp allows (-1: once, 0: no limit), not abandoned, not expired and
     * inside the extension's st..et window, if any.
     */
    public boolean isAvailAble() {
        long lifeSeconds = getPcache() > 0 ? getPcache() : MarketConfig.getDefaultExpiredTimeSeconds(getPosid());
        return mJson.optInt("status") != AdStatus.ABANDON.mValue
                && (getImp() == 0 || mJson.optInt("show") < Math.max(getImp(), 1))
                && System.currentTimeMillis() < getCreateTime() + lifeSeconds * 1000L
                && Commons.checkAdAttributeStEt(getExtension(), true, false);
    }

    public boolean isShowed() {
        return mJson.optInt("show") > 0;
    }

    public void setStatus(int status) {
        put("status", status);
    }

    public void setShow(int show) {
        put("show", show);
    }

    public String getPosid() {
        return mJson.optString("posid");
    }

    public String getPkg() {
        return mJson.optString("pkg");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDesc() {
        return mJson.optString("desc");
    }

    public String getPicUrl() {
        return mJson.optString("pic_url");
    }

    public String getBackground() {
        return mJson.optString("background");
    }

    public String getButtonTxt() {
        return mJson.optString("button_txt");
    }

    /**
     * The creative, Base64.
     */
    public String getHtml() {
        return mJson.optString("html");
    }

    public String getPkgUrl() {
        return mJson.optString("pkg_url");
    }

    public void setPkgUrl(String pkgUrl) {
        put("pkg_url", pkgUrl);
    }

    public String getDeepLink() {
        return mJson.optString("deep_link");
    }

    public void setDeepLink(String deepLink) {
        put("deep_link", deepLink);
    }

    public String getMpa() {
        return mJson.optString("mpa");
    }

    /**
     * A JSON array of urls, as text.
     */
    public String getThirdImpUrl() {
        return mJson.optString("third_imp_url");
    }

    /**
     * A JSON array of urls, as text.
     */
    public String getClickTrackingUrl() {
        return mJson.optString("click_tracking_url");
    }

    /**
     * A JSON object ({app, st, et, localtime}), as text.
     */
    public String getExtension() {
        return mJson.optString("extension");
    }

    public int getAppShowType() {
        return mJson.optInt("app_show_type");
    }

    public int getMtType() {
        return mJson.optInt("mt_type");
    }

    public void setMtType(int mtType) {
        put("mt_type", mtType);
    }

    public boolean isDownloadType() {
        return getMtType() == 1;
    }

    public boolean isDeepLink() {
        return getMtType() == 4;
    }

    public int getResType() {
        return mJson.optInt("res_type");
    }

    public int getFw() {
        return mJson.optInt("fw");
    }

    public int getWidth() {
        return mJson.optInt("width");
    }

    public int getHeight() {
        return mJson.optInt("height");
    }

    public float getPrice() {
        return (float) mJson.optDouble("price", 0);
    }

    public double getRating() {
        return mJson.optDouble("rating", 0);
    }

    public int getAppId() {
        return mJson.optInt("app_id");
    }

    public int getImp() {
        return mJson.optInt("imp");
    }

    public long getSday() {
        return mJson.optLong("sday");
    }

    public long getEday() {
        return mJson.optLong("eday");
    }

    public int getPcache() {
        return mJson.optInt("pcache");
    }

    public long getCreateTime() {
        return mJson.optLong("create_time");
    }

    public boolean isNeedPrepareWebView() {
        return mNeedPrepareWebView;
    }

    public void setNeedPrepareWebView(boolean needPrepareWebView) {
        mNeedPrepareWebView = needPrepareWebView;
    }

    public boolean getVideoOnlyWifi() {
        return mVideoOnlyWifi;
    }

    public void setVideoOnlyWifi(boolean videoOnlyWifi) {
        mVideoOnlyWifi = videoOnlyWifi;
    }
}
