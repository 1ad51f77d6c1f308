package com.dorrinex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.dorrinex.analytics.core.BaseAnalyticsService;
import com.dorrinex.analytics.core.Platform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Ad id, first-touch timestamp and pseudo id are reported as unsupported (false), and flush does
 * nothing. Those values therefore reach only the other platforms.
 */
public class FirebaseService extends BaseAnalyticsService {
    private FirebaseAnalytics firebaseAnalytics;
    @Override
    public void flushBatchPropertiesTrack() {
        // Do nothing. Flush Batch properties tracking is not supported in Firebase.
    }

    @Override
    public boolean initializeInternal(Context context) {
        // The default FirebaseApp is initialized before getInstance so the analytics instance has
        // an app to bind to.
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return true;
    }

    @Override
    public boolean sendEventInternal(String eventName, Bundle bundle) {
        // Null until initializeInternal has run; earlier calls return false instead of throwing.
        if (firebaseAnalytics == null) {
            return false;
        }
        firebaseAnalytics.logEvent(eventName, bundle);
        return true;
    }

    @Override
    protected boolean setAdIdInternal(String adid) {
        // Do nothing. Set AdId is not supported in Firebase
        return false;
    }

    @Override
    protected boolean setFirstTouchTimestampInternal(long timestamp) {
        // Do nothing. Set First Touch Timestamp is not supported in Firebase
        return false;
    }

    @Override
    public boolean setUserIdInternal(String userId) {
        if (firebaseAnalytics == null) {
            return false;
        }
        firebaseAnalytics.setUserId(userId);
        // Catching Throwable also covers NoClassDefFoundError when Crashlytics is absent. In that
        // case the analytics user id is still set and true is returned.
        try{  //Crashlytics 可能没新入进来，避免崩溃先捕获一下
            FirebaseCrashlytics.getInstance().setUserId(userId);
        } catch (Throwable ignored) {

        }
        return true;
    }

    @Override
    public boolean setUserPropertyInternal(String name, String property) {
        if (firebaseAnalytics == null) {
            return false;
        }
        firebaseAnalytics.setUserProperty(name, property);
        return true;
    }

    @Override
    protected boolean setUserPseudoIdInternal(String userPseudoId) {
        // Do nothing. Set UserPseudoId is not supported in Firebase
        return false;
    }

    public FirebaseService() {
        super(Platform.Firebase);
    }
}
