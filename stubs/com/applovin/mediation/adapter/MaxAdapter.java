// Stand-in for the AppLovin MAX mediation adapter API (an ad service, not rebuilt here): what MAX
// asks of every network adapter it hosts.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    String getAdapterVersion();

    String getSdkVersion();

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    void onDestroy();

    enum InitializationStatus {
        INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE
    }

    interface OnCompletionListener {
        /** The message is null unless the adapter has one to give. */
        void onCompletion(InitializationStatus status, String message);
    }
}
