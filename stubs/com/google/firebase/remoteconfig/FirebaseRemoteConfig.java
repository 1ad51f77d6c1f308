// Stand-in for Firebase Remote Config: logs the custom signals that it is given (tag
// "FirebaseRemoteConfig"; strings quoted, numbers as they are).
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setCustomSignals(CustomSignals signals) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : signals.signals.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=')
                    .append(v instanceof String ? "\"" + v + "\"" : v);
        }
        Log.i("FirebaseRemoteConfig", "customSignals {" + sb + "}");
        return Tasks.forResult(null);
    }
}
