// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): what init is asked with.
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    final String appKey;
    final String userId;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
        userId = builder.userId;
    }

    @Override
    public String toString() {
        return "LevelPlayInitRequest{" + appKey + ", user=" + userId + "}";
    }

    public static class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(this);
        }
    }
}
