/*
 * Adapts the ThinkingData SDK to BaseAnalyticsService. Initialization reads the app id, server URL
 * and debug flag from manifest metadata, and only a successful init sets isIntegrated; until then
 * every method returns early, with false where a result is expected. Identity values go into two
 * bundles that flushBatchPropertiesTrack sends as user properties and as super properties, which
 * the SDK attaches to later events. Plain user properties are buffered the same way until the
 * first flush and are sent immediately after it.
 */
package com.dorrinex.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.dorrinex.analytics.core.BaseAnalyticsService;
import com.dorrinex.analytics.core.Platform;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataService extends BaseAnalyticsService {
    /**
     * Pending user properties keyed by name. A later put with the same key replaces the earlier
     * value, and a flush does not clear the bundle.
     */
    private final Bundle commonUserProperties = new Bundle();
    private final Bundle commonEventProperties = new Bundle();
    private boolean isIntegrated;
    /**
     * Once true, setUserPropertyInternal sends each property at once instead of buffering it.
     */
    private boolean isFinishBatchPropertiesTrack = false;

    public ThinkingDataService() {
        super(Platform.ThinkingData);
    }

    /**
     * Converts the bundle to JSON and registers it as super properties. A JSONException from put
     * is rethrown unchecked.
     */
    private void setEventPropertiesInternal(Bundle bundle) {
        if (!isIntegrated) {
            return;
        }
        if (bundle.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        TDAnalytics.setSuperProperties(jsonObject);
    }

    private void setUserPropertiesInternal(Bundle bundle) {
        if (!isIntegrated) {
            return;
        }
        if (bundle.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        TDAnalytics.userSet(jsonObject);
    }

    /**
     * Sends both bundles in full on every call. Identity values set after a flush stay only in the
     * bundles until this method is called again.
     */
    @Override
    public void flushBatchPropertiesTrack() {
        if (!isIntegrated) {
            return;
        }
        isFinishBatchPropertiesTrack = true;
        setUserPropertiesInternal(commonUserProperties);
        setEventPropertiesInternal(commonEventProperties);
    }

    /**
     * Missing package info is rethrown unchecked, and missing metadata returns false without
     * touching the SDK.
     */
    @Override
    public boolean initializeInternal(Context context) {
        Bundle bundle;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (bundle == null) {
            return false;
        }
        boolean isDebugMode = bundle.getBoolean("game_services_debug_mode", false);
        String appId = bundle.getString("game_services_td_app_id");
        String serverUrl = bundle.getString("game_services_td_server_url");
        try{
            // When the SDK classes are absent, the NoClassDefFoundError is caught below and
            // isIntegrated stays false.
            TDConfig tdConfig = TDConfig.getInstance(context, appId, serverUrl);
            tdConfig.setMode(isDebugMode ? TDConfig.TDMode.DEBUG : TDConfig.TDMode.NORMAL);
            TDAnalytics.init(tdConfig);
            isIntegrated = true;
            return true;
        }catch (NoClassDefFoundError ex){
            //thinking data not integrated
        }
        return false;
    }

    @Override
    public boolean sendEventInternal(String eventName, Bundle bundle) {
        if (!isIntegrated) {
            return false;
        }

        JSONObject jsonObject = new JSONObject();
        // A null bundle tracks the event with an empty property object.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    jsonObject.put(key, bundle.get(key));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        TDAnalytics.track(eventName, jsonObject);
        return true;
    }

    /**
     * Stored under ad_id in both bundles; nothing reaches the SDK until flushBatchPropertiesTrack
     * runs.
     */
    @Override
    protected boolean setAdIdInternal(String adid) {
        if (!isIntegrated) {
            return false;
        }
        commonUserProperties.putString("ad_id", adid);
        commonEventProperties.putString("ad_id", adid);
        return true;
    }

    @Override
    protected boolean setFirstTouchTimestampInternal(long timestamp) {
        if (!isIntegrated) {
            return false;
        }
        commonUserProperties.putLong("user_first_touch_timestamp", timestamp);
        commonEventProperties.putLong("user_first_touch_timestamp", timestamp);
        return true;
    }

    /**
     * Logs the user in with the SDK right away and also queues the id under the key idfv.
     */
    @Override
    public boolean setUserIdInternal(String userId) {
        if (!isIntegrated) {
            return false;
        }
        TDAnalytics.login(userId);
        commonUserProperties.putString("idfv", userId);
        commonEventProperties.putString("idfv", userId);
        return true;
    }

    @Override
    public boolean setUserPropertyInternal(String name, String property) {
        if (!isIntegrated) {
            return false;
        }
        // Example: before any flush, ("lib_md5_userid", "abc") is queued in commonUserProperties
        // and sent by the flush. An empty value, or any value set after the flush, goes straight
        // to userSet.
        if (isFinishBatchPropertiesTrack || TextUtils.isEmpty(property)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(name, property);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            TDAnalytics.userSet(jsonObject);
        } else {
            commonUserProperties.putString(name, property);
        }
        return true;
    }

    /**
     * Sets the SDK's distinct id immediately and queues the same value as user_pseudo_id.
     */
    @Override
    protected boolean setUserPseudoIdInternal(String userPseudoId) {
        if (!isIntegrated) {
            return false;
        }
        TDAnalytics.setDistinctId(userPseudoId);
        commonUserProperties.putString("user_pseudo_id", userPseudoId);
        commonEventProperties.putString("user_pseudo_id", userPseudoId);
        return true;
    }
}
