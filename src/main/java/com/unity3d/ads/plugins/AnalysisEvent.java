/*
 * Holds an event name and key/value parameters. Each parameter stores its value as an Object, so a
 * String, Long or Double keeps its own type.
 */
package com.unity3d.ads.plugins;

/**
 * An analytics event that the game's C# side sends on; serialized with Gson as
 * {"name":..,"params":[{"key":..,"value":..}]}.
 */
public class AnalysisEvent {
    private final String name;
    private final Param[] params;

    public AnalysisEvent(String name, Param... params) {
        this.name = name;
        // Stores the varargs array as given; with no params it is an empty array.
        this.params = params;
    }

    public static class Param {
        private final String key;
        /**
         * Boxed by whichever constructor was used: a String, a Long or a Double.
         */
        private final Object value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Param(String key, long value) {
            this.key = key;
            this.value = value;
        }

        public Param(String key, double value) {
            this.key = key;
            this.value = value;
        }
    }
}
