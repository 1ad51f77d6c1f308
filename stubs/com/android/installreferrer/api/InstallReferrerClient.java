// Stand-in for the Install Referrer client (the Play Store app is not here): the install referrer
// is the one that the system property "installreferrer.referrer" gives; without it the feature is
// not supported. Like the real client, it answers on the main thread.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

public class InstallReferrerClient {
    public static final String REFERRER_PROPERTY = "installreferrer.referrer";

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    private String referrer;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        String value = System.getProperty(REFERRER_PROPERTY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(value)) {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            } else {
                referrer = value;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (referrer == null) {
            throw new RemoteException("not connected");
        }
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        referrer = null;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
