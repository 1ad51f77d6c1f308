// Stand-in for the LevelPlay SDK's entry (an ad service, not rebuilt here): init with an app key
// succeeds on the main thread, an empty key fails; metadata and the integration check are logged
// (tag LevelPlay).
package com.unity3d.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class LevelPlay {
    private LevelPlay() {
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        Log.i(LevelPlayNetwork.TAG, "init " + request);
        LevelPlayNetwork.post(() -> {
            if (TextUtils.isEmpty(request.appKey)) {
                listener.onInitFailed(new LevelPlayInitError(501, "Empty app key"));
                return;
            }
            LevelPlayNetwork.initialized = true;
            listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }

    public static void setMetaData(String key, String value) {
        Log.i(LevelPlayNetwork.TAG, "setMetaData " + key + "=" + value);
    }

    public static void validateIntegration(Context context) {
        Log.i(LevelPlayNetwork.TAG, "validateIntegration");
    }

    public static String getSdkVersion() {
        return "8.0.0-stand-in";
    }
}
