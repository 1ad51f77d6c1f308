/*
 * Sends TPX analytics events through PluginManager. Each public sender builds its parameter set
 * with Params and hands it to sendEvent, which drops every event while TradPlusManager's enable
 * flag is off. Request, error and MAX-request events are also dropped unless
 * PluginManager.shouldSendTpxEvent is true; click, close, fill, impression and MAX-fill events are
 * not checked against it. The scene strings tag why a TPX request was made: TradPlusAdCache uses
 * them on construction, after a bid and on expiry, and TradPlusAd uses them for retries.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import com.unity3d.ads.plugins.AnalysisEvent;
import com.unity3d.ads.plugins.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TradPlusEventHandler {

    /**
     * TPX 事件发送处理器
     * <p>
     * related events:
     * [x] lib_tpx_click
     * [x] lib_tpx_close
     * [x] lib_tpx_error
     * [x] lib_tpx_fill
     * [x] lib_tpx_imp
     * [x] lib_tpx_max_fill
     * [x] lib_tpx_max_request
     * [x] lib_tpx_request
     */

    /**
     * 初始化加载广告
     */
    public static final String SCENE_INIT = "init";
    /**
     * 广告被使用后重新加载广告
     */
    public static final String SCENE_BIDDING = "bidding";
    /**
     * 过期重新加载广告
     */
    public static final String SCENE_EXPIRE = "expire";
    /**
     * 加载失败重新加载广告
     */
    public static final String SCENE_RETRY = "retry";

    /**
     * 上报 TPX 事件
     *
     * @param eventName 上报事件名
     * @param params 需要上报的参数，可使用 Params 类快速构造
     */
    @SuppressWarnings("DuplicateExpressions")
    private static void sendEvent(String eventName, AnalysisEvent.Param... params) {
        // This check applies to every event, including those already checked by
        // shouldNotSendTpxEvent.
        if (!TradPlusManager.instance().enable) {
            return;
        }
        PluginManager.sendAnalysisEvent(new AnalysisEvent(eventName, params));
    }

    /**
     * The click time is sent in the duration field, beside both request ids and both unit ids.
     */
    public static void sendTpxClick(String tpxRequestId, String maxRequestId, String requestScene, long clickTime, int adFormat, String maxUnitId, String maxPlacementId, String tpxUnitId) {
        sendEvent("lib_tpx_click", Params.builder()
                .tpxRequestId(tpxRequestId).maxRequestId(maxRequestId)
                .duration(clickTime)
                .adFormat(adFormat).maxUnitId(maxUnitId).maxPlacementId(maxPlacementId).tpxUnitId(tpxUnitId)
                .scene(requestScene)
                .build());
    }

    /**
     * The show time is sent in the duration field.
     */
    public static void sendTpxClose(String tpxRequestId, String maxRequestId, String requestScene, long showTime, int adFormat, String maxUnitId, String maxPlacementId, String tpxUnitId) {
        sendEvent("lib_tpx_close", Params.builder()
                .tpxRequestId(tpxRequestId).maxRequestId(maxRequestId)
                .duration(showTime)
                .adFormat(adFormat).maxUnitId(maxUnitId).maxPlacementId(maxPlacementId).tpxUnitId(tpxUnitId)
                .scene(requestScene)
                .build());
    }

    /**
     * An error event carries only the TPX request id, the format and the message, with no unit id
     * or scene.
     */
    public static void sendTpxError(String tpxRequestId, int adFormat, String errorDetail) {
        if (shouldNotSendTpxEvent()) {
            return;
        }
        sendEvent("lib_tpx_error", Params.builder()
                .tpxRequestId(tpxRequestId)
                .adFormat(adFormat).errMsg(errorDetail)
                .build());
    }

    /**
     * The load time goes in duration and the price in filled_value. TradPlusAd sends this only for
     * non-banner formats.
     */
    public static void sendTpxFill(String tpxRequestId, int adFormat, String tpxUnitId, long loadingTime, double ecpm) {
        sendEvent("lib_tpx_fill", Params.builder()
                .tpxRequestId(tpxRequestId)
                .adFormat(adFormat).tpxUnitId(tpxUnitId)
                .duration(loadingTime)
                .filledValue(ecpm)
                .build());
    }

    /**
     * The impression carries the show time as duration and the price as filled_value, together
     * with the MAX and TPX ids and the scene.
     */
    public static void sendTpxImp(String tpxRequestId, String maxRequestId, String requestScene, long showTime, double ecpm, int adFormat, String maxUnitId, String maxPlacementId, String tpxUnitId) {
        sendEvent("lib_tpx_imp", Params.builder()
                .tpxRequestId(tpxRequestId).maxRequestId(maxRequestId)
                .duration(showTime).filledValue(ecpm)
                .adFormat(adFormat).maxUnitId(maxUnitId).maxPlacementId(maxPlacementId).tpxUnitId(tpxUnitId)
                .scene(requestScene)
                .build());
    }

    /**
     * Unlike the impression, the MAX fill also reports the price band, as floor_price and
     * max_price.
     */
    public static void sendTpxMaxFill(String tpxRequestId, String maxRequestId, long fillTime, double ecpm, int adFormat, String maxUnitId, String maxPlacementId, String tpxUnitId, double priceFloor, double priceCeil) {
        sendEvent("lib_tpx_max_fill", Params.builder()
                .tpxRequestId(tpxRequestId).maxRequestId(maxRequestId)
                .duration(fillTime).filledValue(ecpm)
                .adFormat(adFormat).maxUnitId(maxUnitId).maxPlacementId(maxPlacementId).tpxUnitId(tpxUnitId)
                .floorPrice(priceFloor).maxPrice(priceCeil)
                .build());
    }

    /**
     * This event is keyed only by the MAX request id and carries no TPX request or unit id.
     */
    public static void sendTpxMaxRequest(String maxRequestId, int adFormat, String maxUnitId, String maxPlacementId, double priceFloor, double priceCeil) {
        if (shouldNotSendTpxEvent()) {
            return;
        }
        sendEvent("lib_tpx_max_request", Params.builder()
                .maxRequestId(maxRequestId)
                .adFormat(adFormat).maxUnitId(maxUnitId).maxPlacementId(maxPlacementId)
                .floorPrice(priceFloor).maxPrice(priceCeil)
                .build());
    }

    /**
     * The scene is one of the SCENE_ constants, telling which path started the load.
     */
    public static void sendTpxRequest(String tpxRequestId, int adFormat, String tpxUnitId, String requestScene) {
        if (shouldNotSendTpxEvent()) {
            return;
        }
        sendEvent("lib_tpx_request", Params.builder()
                .tpxRequestId(tpxRequestId)
                .adFormat(adFormat).tpxUnitId(tpxUnitId)
                .scene(requestScene)
                .build());
    }

    /**
     * This inverts PluginManager's switch so that callers can return early.
     */
    private static boolean shouldNotSendTpxEvent() {
        return !PluginManager.shouldSendTpxEvent();
    }

    /**
     * eventParams 构造器，可通过此类快速构建多个事件参数
     */
    private static class Params {

        /**
         * A HashMap, so the order of parameters in the built array is unspecified. Setting the
         * same key twice keeps the last value.
         */
        private Map<String, Object> map;

        public static Params builder() {
            return new Params();
        }

        public Params adFormat(int adFormat) {
            map.put("ad_format", adFormat);
            return this;
        }

        public AnalysisEvent.Param[] build() {
            // The array is sized to the number of keys, one slot for each distinct parameter set.
            AnalysisEvent.Param[] params = new AnalysisEvent.Param[map.size()];
            List<String> keys = new ArrayList<>(map.keySet());
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                Object value = map.get(key);
                // Values are converted by type. Integer and Long become long parameters, so
                // ad_format 2 goes through "2" to 2L; Double and Float become double parameters,
                // so 1.25 stays 1.25.
                if (value instanceof String) {
                    params[i] = new AnalysisEvent.Param(key, value.toString());
                } else if (value instanceof Long || value instanceof Integer) {
                    params[i] = new AnalysisEvent.Param(key, Long.parseLong(value.toString()));
                } else if (value instanceof Double || value instanceof Float) {
                    params[i] = new AnalysisEvent.Param(key, Double.parseDouble(value.toString()));
                }
            }
            return params;
        }

        public Params duration(long duration) {
            map.put("duration", duration);
            return this;
        }

        public Params errMsg(String errorDetail) {
            map.put("err_msg", errorDetail);
            return this;
        }

        public Params filledValue(double ecpm) {
            map.put("filled_value", ecpm);
            return this;
        }

        public Params floorPrice(double priceFloor) {
            map.put("floor_price", priceFloor);
            return this;
        }

        public Params maxPlacementId(String maxPlacementId) {
            map.put("max_placement_id", maxPlacementId);
            return this;
        }

        public Params maxPrice(double priceCeil) {
            map.put("max_price", priceCeil);
            return this;
        }

        public Params maxRequestId(String lockMaxRequestId) {
            map.put("max_request_id", lockMaxRequestId);
            return this;
        }

        public Params maxUnitId(String maxUnitId) {
            map.put("max_unit_id", maxUnitId);
            return this;
        }

        public Params scene(String requestScene) {
            map.put("scene", requestScene);
            return this;
        }

        public Params tpxRequestId(String tpxRequestId) {
            map.put("tpx_request_id", tpxRequestId);
            return this;
        }

        public Params tpxUnitId(String realUnitId) {
            map.put("tpx_unit_id", realUnitId);
            return this;
        }

        /**
         * The constructor is private, so static builder() is the only way to get a fresh, empty
         * map.
         */
        private Params() {
            map = new HashMap<>();
        }

    }

}
