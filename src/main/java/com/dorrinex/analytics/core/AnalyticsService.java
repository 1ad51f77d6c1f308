/*
 * Fans each analytics call out to a fixed list of backends, calling them one by one in list order.
 * Every public method loops over the same list and forwards its arguments unchanged to the
 * matching backend method. The boolean each backend returns is ignored, so a backend that declines
 * a call does not stop the ones after it.
 */
package com.dorrinex.analytics.core;

import android.content.Context;
import android.os.Bundle;

import com.dorrinex.analytics.FirebaseService;
import com.dorrinex.analytics.ThinkingDataService;

import java.util.Arrays;
import java.util.List;

/**
 * Passes each call on to every backend, in order. Default holds Firebase and ThinkingData.
 */
public class AnalyticsService {
    /**
     * Built when the class loads, so both backends exist before anything calls initialize.
     */
    public static final AnalyticsService Default = new AnalyticsService(new FirebaseService(), new ThinkingDataService());

    private final List<BaseAnalyticsService> services;

    public AnalyticsService(BaseAnalyticsService... services) {
        // Arrays.asList wraps the varargs array as a fixed-size list. No backend can be added
        // later, and with zero backends every call does nothing.
        this.services = Arrays.asList(services);
    }

    public void initialize(Context context) {
        for (BaseAnalyticsService service : services) {
            service.initializeInternal(context);
        }
    }

    public void setUserId(String userId) {
        for (BaseAnalyticsService service : services) {
            service.setUserIdInternal(userId);
        }
    }

    public void setUserPseudoId(String userPseudoId) {
        for (BaseAnalyticsService service : services) {
            service.setUserPseudoIdInternal(userPseudoId);
        }
    }

    public void setAdId(String adId) {
        for (BaseAnalyticsService service : services) {
            service.setAdIdInternal(adId);
        }
    }

    public void setFirstTouchTimestamp(long timestamp) {
        for (BaseAnalyticsService service : services) {
            service.setFirstTouchTimestampInternal(timestamp);
        }
    }

    public void setUserProperty(String name, String property) {
        for (BaseAnalyticsService service : services) {
            service.setUserPropertyInternal(name, property);
        }
    }

    /**
     * Unlike the other forwards, this calls a public backend method that returns nothing, so there
     * is no result to drop.
     */
    public void flushBatchPropertiesTrack() {
        for (BaseAnalyticsService service : services) {
            service.flushBatchPropertiesTrack();
        }
    }

    /**
     * The same Bundle reference is handed to each backend in turn.
     */
    public void sendEvent(String eventName, Bundle bundle) {
        for (BaseAnalyticsService service : services) {
            service.sendEventInternal(eventName, bundle);
        }
    }
}
