/*
 * Central static hub for the plugin: it holds string settings in named groups of Bundles, derives
 * privacy, consent, banner and sampling flags from those settings, keeps a class-keyed provider
 * registry, and sends command strings to Unity through an IMessageBridge. initialize stores the
 * modes and bridge, prepares the Unity main-thread handler, loads device data once through
 * initData, and starts the mediation debugger when an Activity exists. Settings reads and writes
 * are synchronized on the class because each group is a mutable Bundle. Messages queued before
 * initialize finishes go to the UI thread; later ones go to the Unity main thread.
 */
package com.unity3d.ads.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.unity3d.ads.plugins.bridge.DebuggerMessageProtocolImpl;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.core.AutoInitializer;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.debugger.MediationDebugger;
import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public final class PluginManager {

    /**
     * Group ids select which Bundle in mExtraParameters is used; the EXTRA_PARAMETER_KEY_
     * constants name string entries inside a group, mostly the configuration group.
     */
    public static final String EXTRA_PARAMETER_GROUP_ID_CONFIGURATION = "configuration";
    public static final String EXTRA_PARAMETER_GROUP_ID_BANNER_MARGINS = "banner_margins";
    public static final String EXTRA_PARAMETER_GROUP_ID_DEVICE_INFO = "group_id_device_info";

    public static final String EXTRA_PARAMETER_KEY_PRIVACY_REFUSED = "key_privacy_refused";
    public static final String EXTRA_PARAMETER_KEY_DO_NOT_SELL_REGION = "key_do_not_sell_region";
    public static final String EXTRA_PARAMETER_KEY_DEVICE_INFO = "key_device_info";
    public static final String EXTRA_PARAMETER_KEY_TRADPLUS_CONFIG = "key_tradplus_config";
    public static final String EXTRA_PARAMETER_KEY_MAX_ADX_MOCK_CONFIG = "key_max_adx_mock_config";
    public static final String EXTRA_PARAMETER_KEY_MAX_ADX_CONFIG = "key_max_adx_config";
    /**
     * Combined with Platform.platformId in parseAllPlacementIds, so platform id 3 reads the key
     * "key_placement_ids_3".
     */
    public static final String EXTRA_PARAMETER_KEY_PREFIX_PLACEMENT_IDS = "key_placement_ids_";
    public static final String EXTRA_PARAMETER_KEY_TPX_ENABLED = "key_tpx_enabled";
    public static final String EXTRA_PARAMETER_KEY_SHOULD_SAMPLE_TP_ADX_EVENT = "key_sample_tp_adx";
    public static final String EXTRA_PARAMETER_KEY_SHOULD_SAMPLE_AD_LOAD_LATENCY = "key_sample_ad_load_latency";
    public static final String EXTRA_PARAMETER_KEY_UMP_CONSENT_STATUS = "key_ump_consent_status";

    public static final String EXTRA_PARAMETER_KEY_ADAPTIVE_BANNER = "adaptive_banner";
    public static final String EXTRA_PARAMETER_KEY_ADAPTIVE_BANNER_HEIGHT_IN_PX = "adaptive_banner_height_in_px";

    public static final String EXTRA_PARAMETER_KEY_APP_RESUMED_TIME = "app_resumed_time";

    public static final String TAG = "MPlugins:";

    /**
     * The only command sendMessageToAndroid answers; it returns the same string, so a caller can
     * check the round trip.
     */
    public static final String CommandLoopback = "loopback";

    /**
     * Maps a group id to its Bundle of string values. The map is concurrent, but the Bundles are
     * not, so every access in this class goes through a synchronized method.
     */
    private static final Map<String, Bundle> mExtraParameters = new ConcurrentHashMap<>();

    public static final String CMD_SEND_APP_PAUSED = "um://cmd/app_paused";
    public static final String CMD_SEND_APP_RESUMED = "um://cmd/app_resumed";

    private static final String CMD_PREFIX = "um://cmd/";
    /**
     * The URI-encoded JSON array built by sendAnalysisEvent is appended after "events=".
     */
    public static final String CMD_SEND_ANALYSIS_EVENT_PREFIX = CMD_PREFIX + "send_analysis_events?events=";

    public static final String EVENT_KEY_LOAD_LATENCY = "load_latency";

    /**
     * Set once by initData so that device data is loaded only once, on the first settings read or
     * write.
     */
    private static volatile boolean isDataInitialized;

    /**
     * Turned on at the end of initialize, including when no Activity exists; from then on
     * sendMessageToUnitySafely posts to the Unity main thread instead of the UI thread.
     */
    private static volatile boolean isInitialized;
    private static volatile boolean _testMode;
    private static volatile boolean _debugMode;
    private static volatile IMessageBridge _messageBridge;

    /**
     * Holds one provider per exact Class object; registering the same class again replaces the
     * earlier provider.
     */
    private static final Map<Class, Object> _providers = new ConcurrentHashMap<>();

    public static int GetAdaptiveBannerHeightInPx() {
        // If no adaptive size can be computed, the fixed BANNER size is used instead.
        com.unity3d.ads.plugins.banner.AdSize adSize = Utils.getAdaptiveAdSize(getAppContext());
        if (adSize == null) {
            adSize = com.unity3d.ads.plugins.banner.AdSize.BANNER;
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel: a height of 50 dp at a
        // density of 2.625 gives 131.25, then 131.75, which becomes 131.
        return (int) (Utils.convertDpToPixel(adSize.getHeight()) + 0.5f);
    }

    public static void UnitySendMessage(String go, String method, String message) {
        UnityPlayer.UnitySendMessage(go, method, message);
    }

    /**
     * Returns true only when the configuration group holds the string "true" (in any case) under
     * the adaptive banner key. Unlike getExtraParameter, it does not call initData.
     */
    public static synchronized boolean adaptiveBanner() {
        Bundle parameters = mExtraParameters.get(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION);
        if (parameters == null) {
            return false;
        }
        String adaptiveBanner = parameters.getString(EXTRA_PARAMETER_KEY_ADAPTIVE_BANNER, String.valueOf(false));
        return Boolean.parseBoolean(adaptiveBanner);
    }

    /**
     * The JSON config of the MAX custom network Adx, keyed by source: {"tradplus":{..},..}. Null
     * when unset.
     */
    public static String getAdxConfig() {
        return getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION, EXTRA_PARAMETER_KEY_MAX_ADX_CONFIG);
    }

    public static Context getAppContext() {
        return AutoInitializer.getAppContext();
    }

    public static Activity getCurrentActivity() {
        return AutoInitializer.getActivity();
    }

    /**
     * Returns null when the group or the key is missing, or when null was stored. The first call
     * of any read or write also runs initData.
     */
    public static synchronized String getExtraParameter(String groupId, String key) {
        initData();
        Bundle bundle = mExtraParameters.get(groupId);
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

    // 广告类型
    public static List<String> getPlacementIdsByAdStyle(Map<Integer, List<String>> allPlacementIds, Integer... adStyles) {
        List<String> result = new ArrayList<>();
        if (adStyles.length == 0) {
            // 空数组全部
            for (List<String> value : allPlacementIds.values()) {
                result.addAll(value);
            }
        } else {
            // 指定广告类型
            for (Integer adStyle : adStyles) {
                List<String> dataList = allPlacementIds.get(adStyle);
                if (dataList != null) {
                    result.addAll(dataList);
                }
            }
        }
        return result;
    }

    public static int getUmpConsentStatus() {
        // Only the exact strings "1", "2" and "3" are recognised; null, "01" or any other value
        // gives 0.
        String v = getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION,
                EXTRA_PARAMETER_KEY_UMP_CONSENT_STATUS);
        if (String.valueOf(1).equals(v)) {
            return 1;
        }
        if (String.valueOf(2).equals(v)) {
            return 2;
        }
        if (String.valueOf(3).equals(v)) {
            return 3;
        }
        return 0;
    }

    /**
     * Three-way result: false when isDoNotSell holds, true when the consent status is 1, otherwise
     * null for unknown. The do-not-sell check runs first, so a refusal in a do-not-sell region
     * wins over status 1.
     */
    public static Boolean hasUserConsent() {
        if (isDoNotSell()) return false;
        if (getUmpConsentStatus() == 1) return true;
        return null;
    }

    private static synchronized void initData() {
        if (isDataInitialized) {
            return;
        }
        // The flag is set before the update, so a nested read or write made during the update
        // returns here at once instead of running the update again; the class lock allows that
        // nested entry.
        isDataInitialized = true;
        AndroidDeviceMirror.update();
    }

    /**
     * Initialize the PluginManager
     */
    public static void initialize(boolean testMode, boolean debugMode, IMessageBridge messageBridge, InitializedCallback callback) {
        // This method is not synchronized, so only the flag guards against running it twice.
        if (isInitialized) {
            return;
        }
        _testMode = testMode;
        _debugMode = debugMode;
        _messageBridge = messageBridge;
        // Must come before anything that posts to the Unity main thread, such as the success
        // callback below.
        UnityMainHandler.initialize();
        initData();
        Activity activity = getCurrentActivity();
        // Without an Activity, the callback gets false on the caller's thread and the manager is
        // still marked initialized, so a later call will not try again.
        if (activity == null) {
            callback.OnInitialized(false);
            isInitialized = true;
            return;
        }
        MediationDebugger.getInstance()
                .init(activity, testMode, new DebuggerMessageProtocolImpl());
        // The success callback is posted rather than called, so it runs on the Unity main thread
        // after this method returns.
        UnityMainHandler.runOnUnityMainThread(() -> callback.OnInitialized(true));
        isInitialized = true;
    }

    public static boolean isDebugMode() {
        return _debugMode;
    }

    public static boolean isDoNotSell() {
        // Both flags must be the string "true"; a refusal outside a do-not-sell region, or a
        // do-not-sell region without a refusal, gives false.
        return isDoNotSellRegion() && isPrivacyRefused();
    }

    public static boolean isDoNotSellRegion() {
        String v = PluginManager.getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION, EXTRA_PARAMETER_KEY_DO_NOT_SELL_REGION);
        return Boolean.parseBoolean(v);
    }

    public static boolean isPrivacyRefused() {
        String v = PluginManager.getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION, EXTRA_PARAMETER_KEY_PRIVACY_REFUSED);
        return Boolean.parseBoolean(v);
    }

    public static boolean isSendLoadLatency() {
        String v = getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION,
                EXTRA_PARAMETER_KEY_SHOULD_SAMPLE_AD_LOAD_LATENCY);
        return Boolean.parseBoolean(v);
    }

    public static boolean isTestMode() {
        return _testMode;
    }

    public static boolean isTpxEnabled() {
        String v = getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION,
                EXTRA_PARAMETER_KEY_TPX_ENABLED);
        return Boolean.parseBoolean(v);
    }

    public static Map<Integer, List<String>> parseAllPlacementIds(Platform platform) {
        // A missing or empty value, or JSON that fails to parse, gives an empty mutable map, never
        // null. The JSON object's keys are read as Integers, as in {"1":["a","b"]}.
        String key = EXTRA_PARAMETER_KEY_PREFIX_PLACEMENT_IDS + platform.platformId;
        String jsonString = PluginManager.getExtraParameter(PluginManager.EXTRA_PARAMETER_GROUP_ID_CONFIGURATION, key);
        Map<Integer, List<String>> result = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                Type type = new TypeToken<HashMap<Integer, List<String>>>() {
                }.getType();
                result = Utils.rawGson.fromJson(jsonString, type);
            } catch (Exception e) {
                L.i("解析 " + key + " PlacementIds失败：" + jsonString);
            }
        }
        return result == null ? new HashMap<>() : result;
    }

    /**
     * Both arguments are required; the generic signature keeps the provider's type in line with
     * its key class, which is what the unchecked cast in retrieveProvider relies on.
     */
    public static <T> void registerProvider(Class<T> providerClass, T provider) {
        if (providerClass == null) {
            throw new IllegalArgumentException("clazz can not be null.");
        }
        if (provider == null) {
            throw new IllegalArgumentException("provider can not be null.");
        }
        _providers.put(providerClass, provider);
    }

    public static <T> T retrieveProvider(Class<T> providerClass) {
        if (providerClass == null) {
            throw new IllegalArgumentException("clazz can not be null.");
        }
        // Returns null when nothing is registered for that exact class; a subclass or interface
        // does not match.
        return (T) _providers.get(providerClass);
    }

    public static void sendAnalysisEvent(AnalysisEvent... events) {
        if (events.length == 0) {
            throw new IllegalArgumentException("At least one event must be passed");
        }

        // The events are turned into a JSON array, then percent-encoded so they fit as a URI query
        // value; for example [{"a":1}] becomes %5B%7B%22a%22%3A1%7D%5D.
        String eventsJsonString = Uri.encode(Utils.rawGson.toJson(events));
        String command = CMD_SEND_ANALYSIS_EVENT_PREFIX + eventsJsonString;
        // Sent with no callback, so the reply from Unity is dropped.
        sendMessageToUnitySafely(command, null);
    }

    @Keep
    public static String sendMessageToAndroid(String command) {
        L.d(String.format("CommandBridge => Unity To Android, Command = [%s]", Uri.decode(command)));
        // Every command other than the loopback string is only logged, and the result is null.
        if (CommandLoopback.equals(command)) {
            return CommandLoopback;
        }
        return null;
    }

    /**
     * Must be called on the android main thread or the unity main thread!!!
     */
    @Keep
    public static String sendMessageToUnity(String command) {
        // Only the Android main thread and the Unity main thread pass this check; any other thread
        // gets a RuntimeException.
        if (!(Handler.isMainThread() || UnityMainHandler.isUnityMainThread())) {
            throw new RuntimeException("sendMessageToUnity must be called in android main thread or unity main thread.");
        }
        L.d(String.format("CommandBridge => Android To Unity, Command = [%s]", Uri.decode(command)));
        // Returns the bridge's reply, or null when initialize has not yet supplied a bridge.
        if (_messageBridge != null) {
            return _messageBridge.SendMessage2Unity(command);
        }
        return null;
    }

    /**
     * Runs the checked send and hands its result, which may be null, to the optional callback on
     * the same thread.
     */
    private static void sendMessageToUnity(String command, Callback<String> callback) {
        String result = sendMessageToUnity(command);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * can be calling on any thread!!!
     */
    public static void sendMessageToUnitySafely(String command, Callback<String> callback) {
        // Both target threads pass the thread check in sendMessageToUnity. Before initialize
        // finishes, the Unity main-thread handler may not be ready, so the UI thread is used
        // instead.
        if (isInitialized) {
            UnityMainHandler.runOnUnityMainThread(() -> sendMessageToUnity(command, callback));
        } else {
            Handler.runOnUiThread(() -> sendMessageToUnity(command, callback));
        }
    }

    public static synchronized void setExtraParameter(String groupId, String key, String value) {
        initData();
        Bundle bundle = mExtraParameters.get(groupId);
        // Groups are created the first time a value is written to them. Storing null makes later
        // reads return null, just as a missing key does.
        if (bundle == null) {
            bundle = new Bundle();
            mExtraParameters.put(groupId, bundle);
        }
        bundle.putString(key, value);
    }

    public static boolean shouldSendTpxEvent(){
        String v = getExtraParameter(EXTRA_PARAMETER_GROUP_ID_CONFIGURATION,
                EXTRA_PARAMETER_KEY_SHOULD_SAMPLE_TP_ADX_EVENT);
        // Like the other flags, it is true only for the string "true" in any case.
        return Boolean.parseBoolean(v);
    }
}
