// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here): holds what the
// builder is given.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    final List<String> keywords = new ArrayList<>();
    final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    String requestAgent;

    private AdRequest() {
    }

    @Override
    public String toString() {
        return "agent=" + requestAgent + " keywords=" + keywords + " extras=" + networkExtras.keySet();
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder setRequestAgent(String agent) {
            request.requestAgent = agent;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            request.networkExtras.put(adapter, extras);
            return this;
        }

        /**
         * build hands back the builder's single request, so later builder calls still change it;
         * the real Builder makes a new AdRequest on each build.
         */
        public AdRequest build() {
            return request;
        }
    }
}
