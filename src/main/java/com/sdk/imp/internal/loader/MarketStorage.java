package com.sdk.imp.internal.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sdk.api.AdSdk;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad cache: the last batch the exchange sent for each placement, each ad with its status and
 * shown count, in the SDK's preferences.
 */
public class MarketStorage {
    private static final MarketStorage sInstance = new MarketStorage();

    public static MarketStorage getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        Context context = AdSdk.getContext();
        return context == null ? null : context.getSharedPreferences("sdk_market_storage", Context.MODE_PRIVATE);
    }

    private List<Ad> read(String posid) {
        List<Ad> ads = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return ads;
        }
        try {
            JSONArray array = new JSONArray(prefs.getString(posid, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ads.add(new Ad(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ads.clear();
        }
        return ads;
    }

    synchronized void saveAds(String posid, List<Ad> ads) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Ad ad : ads) {
            array.put(ad.json());
        }
        prefs.edit().putString(posid, array.toString()).apply();
    }

    /**
     * The stored ads of posid that may still be shown.
     */
    synchronized List<Ad> getAds(String posid) {
        List<Ad> available = new ArrayList<>();
        for (Ad ad : read(posid)) {
            if (ad.isAvailAble()) {
                available.add(ad);
            }
        }
        return available;
    }

    /**
     * Stores the ad's new status and shown count in place of its cached copy.
     */
    public synchronized void updateAdStatus(String posid, Ad ad) {
        if (TextUtils.isEmpty(posid) || TextUtils.isEmpty(ad.key())) {
            return;
        }
        List<Ad> ads = read(posid);
        for (int i = 0; i < ads.size(); i++) {
            if (ad.key().equals(ads.get(i).key())) {
                ads.set(i, ad);
                saveAds(posid, ads);
                return;
            }
        }
    }
}
