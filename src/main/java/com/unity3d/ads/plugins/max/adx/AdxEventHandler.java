/*
 * Builds and sends analytics events for the ad lifecycle of the adx sources. Each public send
 * method packs its arguments into a key/value map through the nested Params builder and turns that
 * map into an AnalysisEvent.Param array. It then hands the array to sendEvent, which forwards it
 * to PluginManager only when AdxManager reports itself enabled. The error, max request and request
 * events also pass a sampling check first and are dropped when PluginManager.shouldSendTpxEvent()
 * returns false. Calling any send method creates the AdxManager singleton if it does not exist
 * yet.
 */
package com.unity3d.ads.plugins.max.adx;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.unity3d.ads.plugins.AnalysisEvent;
import com.unity3d.ads.plugins.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdxEventHandler {

    /**
     * Scene labels that callers pass as the scene argument; they are sent unchanged under the
     * scene key.
     */
    public final static String SCENE_BIDDING = "bidding";
    public final static String SCENE_RETRY = "retry";
    public final static String SCENE_EXPIRE = "expire";
    public final static String SCENE_INIT = "init";

    /**
     * Reports a click under lib_adx_click. The payload holds request ids, unit ids, the source
     * label, format, scene, network and duration. There is no sampling check, so the event is sent
     * whenever adx is enabled.
     */
    public static void sendAdxClick(@NonNull String adxRequestId, @NonNull String maxRequestId, @NonNull String scene, long duration, @NonNull AdxSource adxSource, int adFormat, String maxAdUnitId, String maxPlacementId, @NonNull String adxUnitId, String adNetwork) {
        sendEvent("lib_adx_click",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .maxRequestId(maxRequestId)
                        .duration(duration)
                        .adxSource(adxSource)
                        .adFormat(adFormat)
                        .maxUnitId(maxAdUnitId)
                        .maxPlacementId(maxPlacementId)
                        .adxUnitId(adxUnitId)
                        .scene(scene)
                        .adNetwork(adNetwork)
                        .build()
        );
    }

    /**
     * 关闭广告时上报
     */
    public static void sendAdxClose(@NonNull String adxRequestId, @NonNull String maxRequestId, @NonNull String scene, long duration, @NonNull AdxSource adxSource, int adFormat, String maxAdUnitId, String maxPlacementId, @NonNull String adxUnitId, String adNetwork) {
        // Same payload as the click event, sent under lib_adx_close.
        sendEvent("lib_adx_close",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .maxRequestId(maxRequestId)
                        .duration(duration)
                        .adxSource(adxSource)
                        .adFormat(adFormat)
                        .maxUnitId(maxAdUnitId)
                        .maxPlacementId(maxPlacementId)
                        .adxUnitId(adxUnitId)
                        .scene(scene)
                        .adNetwork(adNetwork)
                        .build()
        );
    }

    public static void sendAdxError(@NonNull String adxRequestId, int adFormat, String errMsg) {
        // Sampled event: it returns before any params are built when PluginManager says tpx events
        // should not be sent.
        if (shouldNotSamplingAdxEvent()) return;
        sendEvent("lib_adx_error",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .adFormat(adFormat)
                        .errMsg(errMsg)
                        .build()
        );
    }

    /**
     * Reports an adx fill with revenue under filled_value and adxNetwork under adx_network. It
     * carries no max ids and no scene, and it is not sampled.
     */
    public static void sendAdxFill(@NonNull String adxRequestId, @NonNull AdxSource adxSource, int adFormat, @NonNull String adxUnitId, long duration, double revenue, String adxNetwork) {
        sendEvent("lib_adx_fill", Params.builder()
                .adxRequestId(adxRequestId)
                .adxSource(adxSource)
                .adFormat(adFormat)
                .adxUnitId(adxUnitId)
                .duration(duration)
                .filledValue(revenue)
                .adNetwork(adxNetwork)
                .build()
        );
    }

    /**
     * The impression payload is the click/close payload plus revenue under filled_value.
     */
    public static void sendAdxImp(@NonNull String adxRequestId, @NonNull String maxRequestId, @NonNull String scene, long duration, double revenue, @NonNull AdxSource adxSource, int adFormat, String maxAdUnitId, String maxPlacementId, @NonNull String adxUnitId, String adNetwork) {
        sendEvent("lib_adx_imp",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .maxRequestId(maxRequestId)
                        .duration(duration)
                        .filledValue(revenue)
                        .adxSource(adxSource)
                        .adFormat(adFormat)
                        .maxUnitId(maxAdUnitId)
                        .maxPlacementId(maxPlacementId)
                        .adxUnitId(adxUnitId)
                        .scene(scene)
                        .adNetwork(adNetwork)
                        .build()
        );
    }

    /**
     * Adds floor_price and max_price beside the fill value and carries no scene. The adUnitId
     * parameter is stored under max_unit_id, and a null or empty maxRequestId leaves that key out.
     */
    public static void sendAdxMaxFill(@NonNull String adxRequestId, String maxRequestId, long duration, double filledValue, @NonNull AdxSource adxSource, int adFormat, String adUnitId, String maxPlacementId, @NonNull String adxUnitId, double floorPrice, double maxPrice, String adNetwork) {
        sendEvent("lib_adx_max_fill",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .maxRequestId(maxRequestId)
                        .duration(duration)
                        .filledValue(filledValue)
                        .adxSource(adxSource)
                        .adFormat(adFormat)
                        .maxUnitId(adUnitId)
                        .maxPlacementId(maxPlacementId)
                        .adxUnitId(adxUnitId)
                        .floorPrice(floorPrice)
                        .maxPrice(maxPrice)
                        .adNetwork(adNetwork)
                        .build()
        );
    }

    public static void sendAdxMaxRequest(@NonNull String maxRequestId, int adFormat, String maxAdUnitId, String maxPlacementId, double floorPrice, double maxPrice) {
        // This is the only event without an adx request id or adx source, and like the error and
        // request events it is sampled.
        if (shouldNotSamplingAdxEvent()) return;
        sendEvent("lib_adx_max_request",
                Params.builder()
                        .maxRequestId(maxRequestId)
                        .adFormat(adFormat)
                        .maxUnitId(maxAdUnitId)
                        .maxPlacementId(maxPlacementId)
                        .floorPrice(floorPrice)
                        .maxPrice(maxPrice)
                        .build()
        );
    }

    public static void sendAdxRequest(@NonNull String adxRequestId, @NonNull AdxSource adxSource, int adFormat, @NonNull String adxUnitId, @NonNull String scene) {
        // Sampled like the error event. Its payload has no duration and no max ids.
        if (shouldNotSamplingAdxEvent()) return;
        sendEvent("lib_adx_request",
                Params.builder()
                        .adxRequestId(adxRequestId)
                        .adxSource(adxSource)
                        .adFormat(adFormat)
                        .adxUnitId(adxUnitId)
                        .scene(scene)
                        .build()
        );
    }

    private static void sendEvent(String eventName, AnalysisEvent.Param... params) {
        // Reading enabled calls AdxManager.instance(), so the first event can trigger the
        // manager's constructor and its config parsing. When adx is disabled, the built params are
        // simply discarded.
        if (AdxManager.instance().enabled) {
            PluginManager.sendAnalysisEvent(new AnalysisEvent(eventName, params));
        }
    }

    /**
     * 判断是否不应该采样 Adx 事件
     */
    private static boolean shouldNotSamplingAdxEvent() {
        // Inverts PluginManager's flag so that callers can write the check as an early return.
        return !PluginManager.shouldSendTpxEvent();
    }

    /**
     * Collects values in a HashMap keyed by event field name, so calling a setter twice for the
     * same key keeps the last value. Setters return this for chaining, and build() is the final
     * call that produces the array.
     */
    private static class Params {
        private final Map<String, Object> map = new HashMap<>();

        public static Params builder() {
            return new Params();
        }

        @NonNull
        public Params adFormat(int adFormat) {
            // Stored boxed as an Integer; build() widens it to a long.
            map.put("ad_format", adFormat);
            return this;
        }

        @NonNull
        public Params adNetwork(String adNetwork) {
            // A null network becomes an empty string, so the adx_network key is still sent with a
            // String value.
            map.put("adx_network", adNetwork == null ? "" : adNetwork);
            return this;
        }

        @NonNull
        public Params adxRequestId(@NonNull String adxRequestId) {
            map.put("adx_request_id", adxRequestId);
            return this;
        }

        @NonNull
        public Params adxSource(@NonNull AdxSource adxSource) {
            // Sends the enum's lower-case label rather than the constant name.
            map.put("adx_source", adxSource.getLabel());
            return this;
        }

        @NonNull
        public Params adxUnitId(@NonNull String adxUnitId) {
            map.put("adx_unit_id", adxUnitId);
            return this;
        }

        @NonNull
        public AnalysisEvent.Param[] build() {
            // The array size equals the number of keys set, and entries follow HashMap iteration
            // order rather than the order in which the setters were called.
            AnalysisEvent.Param[] arr = new AnalysisEvent.Param[map.size()];
            List<String> keysList = new ArrayList<>(map.keySet());
            for (int i = 0; i < keysList.size(); i++) {
                String key = keysList.get(i);
                Object value = map.get(key);

                // Converts each value by its runtime type: a String stays a string, Integer or
                // Long becomes a long through its decimal text (adFormat 3 gives 3L), and Double
                // or Float becomes a double. A null value, such as a null scene or errMsg, matches
                // no branch and leaves its array slot null.
                if (value instanceof String) {
                    arr[i] = new AnalysisEvent.Param(key, value.toString());
                } else if (value instanceof Long || value instanceof Integer) {
                    arr[i] = new AnalysisEvent.Param(key, Long.parseLong(value.toString()));
                } else if (value instanceof Double || value instanceof Float) {
                    arr[i] = new AnalysisEvent.Param(key, Double.parseDouble(value.toString()));
                }
            }
            return arr;
        }

        @NonNull
        public Params duration(long duration) {
            // Stored as a Long, so build() takes the long branch.
            map.put("duration", duration);
            return this;
        }

        @NonNull
        public Params errMsg(String errMsg) {
            // Unlike adNetwork, a null message is stored as null rather than as an empty string.
            map.put("err_msg", errMsg);
            return this;
        }

        @NonNull
        public Params filledValue(double filledValue) {
            // Stored as a Double; the fill and impression events pass revenue here.
            map.put("filled_value", filledValue);
            return this;
        }

        @NonNull
        public Params floorPrice(double floorPrice) {
            map.put("floor_price", floorPrice);
            return this;
        }

        @NonNull
        public Params maxPlacementId(String maxPlacementId) {
            map.put("max_placement_id", maxPlacementId);
            return this;
        }

        @NonNull
        public Params maxPrice(double maxPrice) {
            map.put("max_price", maxPrice);
            return this;
        }

        @NonNull
        public Params maxRequestId(String maxRequestId) {
            // TextUtils.isEmpty covers both null and the empty string. An absent max request id
            // therefore omits the key entirely instead of sending a blank value, which matters for
            // sendAdxMaxFill, whose maxRequestId is not marked NonNull.
            if (!TextUtils.isEmpty(maxRequestId)) {
                map.put("max_request_id", maxRequestId);
            }
            return this;
        }

        @NonNull
        public Params maxUnitId(String maxAdUnitId) {
            map.put("max_unit_id", maxAdUnitId);
            return this;
        }

        @NonNull
        public Params scene(String scene) {
            map.put("scene", scene);
            return this;
        }
    }

}
