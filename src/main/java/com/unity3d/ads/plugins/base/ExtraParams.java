/*
 * Wraps an org.json JSONObject as a chainable key-value bag: put and merge return this and rethrow
 * JSONException unchecked, and toString yields the JSON text.
 */
package com.unity3d.ads.plugins.base;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraParams {

    private JSONObject mJsonObject = new JSONObject();

    /**
     * Copies every key of other into this object, overwriting same-named keys; merging {"a":2}
     * into {"a":1,"b":3} gives {"a":2,"b":3}.
     */
    public ExtraParams merge(ExtraParams other) {
        Iterator<String> keys = other.mJsonObject.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                mJsonObject.put(key, other.mJsonObject.get(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public ExtraParams put(String key, Object value) {
        try {
            mJsonObject.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final String toJsonString() {
        return mJsonObject.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

}
