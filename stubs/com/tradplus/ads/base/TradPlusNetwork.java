// Part of the TradPlus stand-in (an ad service, not rebuilt here): the network's side, which the
// stand-in's ads load from. It holds the ad units set up for the app with the eCPM (USD) each one
// fills at; tests and the example set them up. A load answers on the main thread with an ad of
// the unit asked at its eCPM; a unit that is not set up, or a load before the SDK is initialized,
// gets no fill. It logs its loads, tag TradPlus.
package com.tradplus.ads.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class TradPlusNetwork {
    /** Ad unit id -> the eCPM its ads fill at. */
    public static final Map<String, Double> units = new ConcurrentHashMap<>();
    static final String TAG = "TradPlus";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TradPlusNetwork() {
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Answers the ad, or the error when there is none. */
    public static void load(String unitId, BiConsumer<TPAdInfo, TPAdError> answer) {
        Log.i(TAG, "loadAd " + unitId);
        post(() -> {
            Double ecpm = unitId == null ? null : units.get(unitId);
            if (!TradPlusSdk.getIsInit() || ecpm == null) {
                answer.accept(null, new TPAdError(3, TradPlusSdk.getIsInit() ? "No fill: unknown unit " + unitId : "SDK not initialized"));
                return;
            }
            TPAdInfo info = new TPAdInfo();
            info.tpAdUnitId = unitId;
            info.true_adunit_id = unitId;
            info.ecpm = String.valueOf(ecpm);
            info.adNetworkId = "0";
            info.adSourceName = "TradPlus house ad";
            info.adSourceId = unitId;
            answer.accept(info, null);
        });
    }
}
