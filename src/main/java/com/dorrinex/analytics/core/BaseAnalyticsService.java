package com.dorrinex.analytics.core;

import android.content.Context;
import android.os.Bundle;

/**
 * One analytics backend. AnalyticsService calls the *Internal methods; each returns false when the
 * backend does not support the call or is not integrated.
 */
public abstract class BaseAnalyticsService {
    private final Platform platform;

    protected BaseAnalyticsService(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }

    public abstract void flushBatchPropertiesTrack();

    public abstract boolean initializeInternal(Context context);

    public abstract boolean sendEventInternal(String eventName, Bundle bundle);

    protected abstract boolean setAdIdInternal(String adid);

    protected abstract boolean setFirstTouchTimestampInternal(long timestamp);

    public abstract boolean setUserIdInternal(String userId);

    public abstract boolean setUserPropertyInternal(String name, String property);

    protected abstract boolean setUserPseudoIdInternal(String userPseudoId);
}
