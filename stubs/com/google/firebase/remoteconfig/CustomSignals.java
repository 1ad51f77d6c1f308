// Stand-in for Firebase Remote Config's custom signals: the keys and typed values that a Builder
// was given.
package com.google.firebase.remoteconfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomSignals {
    final Map<String, Object> signals;

    private CustomSignals(Map<String, Object> signals) {
        this.signals = signals;
    }

    public static class Builder {
        private final Map<String, Object> signals = new LinkedHashMap<>();

        public Builder put(String key, String value) {
            signals.put(key, value);
            return this;
        }

        public Builder put(String key, long value) {
            signals.put(key, value);
            return this;
        }

        public Builder put(String key, double value) {
            signals.put(key, value);
            return this;
        }

        public CustomSignals build() {
            return new CustomSignals(new LinkedHashMap<>(signals));
        }
    }
}
