// Part of the LevelPlay stand-in (an ad service, not rebuilt here): the network's side, which the
// stand-in's ads load from. It holds the ad units set up for the app with the eCPM (USD) each one
// fills at; tests and the example set them up. A load answers on the main thread with an ad of the
// unit asked, its revenue per impression being the eCPM / 1000; a unit that is not set up, or a
// load before LevelPlay is initialized, gets no fill. It logs its loads, tag LevelPlay.
package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class LevelPlayNetwork {
    /** Ad unit id -> the eCPM its ads fill at. */
    public static final Map<String, Double> units = new ConcurrentHashMap<>();
    static final String TAG = "LevelPlay";
    static volatile boolean initialized;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private LevelPlayNetwork() {
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Answers the ad, or the error when there is none. */
    public static void load(String unitId, BiConsumer<LevelPlayAdInfo, LevelPlayAdError> answer) {
        Log.i(TAG, "loadAd " + unitId);
        post(() -> {
            Double ecpm = unitId == null ? null : units.get(unitId);
            if (!initialized || ecpm == null) {
                answer.accept(null, new LevelPlayAdError(509, initialized ? "No fill: unknown unit " + unitId : "LevelPlay not initialized"));
                return;
            }
            answer.accept(new LevelPlayAdInfo(unitId, ecpm / 1000), null);
        });
    }
}
