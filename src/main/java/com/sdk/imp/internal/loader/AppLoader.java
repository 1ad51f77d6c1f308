package com.sdk.imp.internal.loader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.sdk.api.AdSdk;
import com.sdk.api.InternalAdError;
import com.sdk.utils.Commons;
import com.sdk.utils.Logger;
import com.sdk.utils.NetworkUtil;
import com.sdk.utils.Networking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the ads of one placement (posid). They come from MarketStorage while it holds ads that may
 * still be shown (a preload always asks the exchange); else from a GET to MarketConfig's request
 * url with posid, num, page, mode (1 normal, 2 bidding, 3), preload, the app and device fields and
 * the caller's extras (bidf = bid floor, reward, bindapp). The exchange answers
 * <pre>
 * {"code": 0, "config": {"rp": url, "imp_delay": ms, "imp_height": percent}, "ads": [ad, ...]}
 * </pre>
 * An ad: id, posid, pkg, title, desc, pic_url, background, button_txt, html (the creative, Base64),
 * fw (5: MRAID), app_show_type (1 native, 2 banner, 3 video), mt_type (1 download, 4 deep link),
 * res_type, width and height (dp), price, app_id, imp (showings allowed: -1 once, 0 no limit),
 * sday and eday (seconds: the window the showings are counted in), pcache (seconds the ad may stay
 * cached), pkg_url, deep_link, third_imp_url and click_tracking_url (arrays of tracking urls),
 * extension ({st, et, localtime}), mpa, rating.
 * Errors: 116 no answer, 117 an HTTP status other than 200, 118 an answer that isn't that JSON or
 * whose code isn't 0. The results are delivered on the UI thread.
 */
public class AppLoader extends AsyncTask<Object, Void, MarketResponse> {
    public static final int ERROR_NO_RESPONSE = 116;
    public static final int ERROR_HTTP_STATUS = 117;
    public static final int ERROR_BAD_RESPONSE = 118;
    private static final String TAG = "AppLoader";

    protected long mRequestStartTime;
    protected boolean mIsFromNet;
    private final int mPage;
    private final int mNum;
    private final String mPosid;
    private final boolean mPreload;
    private final int mRequestModel;
    private final Map<String, String> mExtras;
    private int mError;
    private int mStatus;
    private String mBody;

    public AppLoader(int page, int num, String posid, boolean preload, int requestModel, Map<String, String> extras) {
        mPage = page;
        mNum = num;
        mPosid = posid;
        mPreload = preload;
        mRequestModel = requestModel;
        mExtras = extras == null ? new HashMap<String, String>() : extras;
    }

    @Override
    protected MarketResponse doInBackground(Object... params) {
        mRequestStartTime = System.currentTimeMillis();
        if (!mPreload) {
            List<Ad> cached = MarketStorage.getInstance().getAds(mPosid);
            if (!cached.isEmpty()) {
                return new MarketResponse(cached.subList(0, Math.min(Math.max(mNum, 1), cached.size())));
            }
        }
        mIsFromNet = true;
        new Networking.Request(requestUrl()).execute(new Networking.HttpListener() {
            @Override
            public void onResponse(int code, HashMap<String, String> headers, InputStream body, String charset, int length) {
                mStatus = code;
                mBody = Networking.readString(body, charset);
            }

            @Override
            public void onError(int code, InternalAdError error) {
                Logger.e(TAG, "ad request failed: " + error.getErrorMessage());
            }
        });
        if (mStatus == 0 || mStatus == -1) {
            mError = ERROR_NO_RESPONSE;
        } else if (mStatus != 200) {
            mError = ERROR_HTTP_STATUS;
        } else {
            try {
                return parse(new JSONObject(mBody));
            } catch (JSONException | NullPointerException e) {
                Logger.e(TAG, "bad ad response: " + e);
            }
            mError = ERROR_BAD_RESPONSE;
        }
        return null;
    }

    private MarketResponse parse(JSONObject answer) throws JSONException {
        if (answer.getInt("code") != 0) {
            throw new JSONException("refused: " + answer.optString("msg"));
        }
        JSONObject config = answer.optJSONObject("config");
        if (config != null) {
            MarketConfig.saveConfig(config);
        }
        List<Ad> ads = new ArrayList<>();
        JSONArray array = answer.optJSONArray("ads");
        for (int i = 0; array != null && i < array.length(); i++) {
            Ad ad = new Ad(array.getJSONObject(i));
            ad.onLoaded(mPosid, mRequestStartTime);
            ads.add(ad);
        }
        MarketStorage.getInstance().saveAds(mPosid, ads);
        return new MarketResponse(ads);
    }

    private String requestUrl() {
        Context context = AdSdk.getContext();
        Uri.Builder builder = Uri.parse(MarketConfig.requestUrl()).buildUpon()
                .appendQueryParameter("posid", mPosid)
                .appendQueryParameter("num", String.valueOf(mNum))
                .appendQueryParameter("page", String.valueOf(mPage))
                .appendQueryParameter("mode", String.valueOf(mRequestModel))
                .appendQueryParameter("preload", mPreload ? "1" : "0")
                .appendQueryParameter("appkey", MarketConfig.getAppKey())
                .appendQueryParameter("pkg", Commons.getPackageName(context))
                .appendQueryParameter("av", String.valueOf(Commons.getAppVersionCode(context)))
                .appendQueryParameter("osv", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("mod", Commons.getSystemPropertyOrModel("ro.product.model", "unknow"))
                .appendQueryParameter("lan", Commons.getLanguage(context))
                .appendQueryParameter("net", NetworkUtil.isWiFiActive(context) ? "wifi" : "mobile")
                .appendQueryParameter("eea", MarketConfig.isEEA() ? "1" : "0")
                .appendQueryParameter("npa", MarketConfig.isPersonalizationEnabled(true) ? "0" : "1");
        for (Map.Entry<String, String> extra : mExtras.entrySet()) {
            builder.appendQueryParameter(extra.getKey(), extra.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected void onPostExecute(MarketResponse response) {
        if (response == null) {
            onLoadError(mError);
        } else {
            onLoadSuccess(response);
        }
    }

    public void onLoadError(int error) {
    }

    public void onLoadSuccess(MarketResponse response) {
    }
}
