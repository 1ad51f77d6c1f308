/*
 * Parses a JSON object and sets its entries as Firebase Remote Config custom signals. Each
 * top-level value is passed with its Java type if it is a string, long, integer, double or float;
 * other values such as booleans, nested objects or JSON null are skipped. Any parse or Firebase
 * error is swallowed, so a malformed string sets no signals.
 */
package com.google.firebase;

import com.google.firebase.remoteconfig.CustomSignals;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Iterator;

import org.json.JSONObject;

public class RemoteConfigExtension {
    public static void SetCustomSignals(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            CustomSignals.Builder builder = new CustomSignals.Builder();
            while (keys.hasNext()) {
                String key = keys.next();
                // Whole numbers can arrive as Integer or Long and decimals as Double, so each
                // numeric type gets its own branch.
                Object value = jsonObject.opt(key);
                if (value instanceof String) {
                    builder.put(key, value.toString());
                    continue;
                }

                if (value instanceof Long) {
                    builder.put(key, (Long)value);
                    continue;
                }
                
                if (value instanceof Integer) {
                    builder.put(key, (Integer)value);
                    continue;
                }
                
                if (value instanceof Double) {
                    builder.put(key, (Double)value);
                    continue;
                }
                                
                if (value instanceof Float) {
                    builder.put(key, (Float)value);
                    continue;
                }
            }

            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setCustomSignals(builder.build());
        }
        catch (Exception e) {
        }
    }
}
