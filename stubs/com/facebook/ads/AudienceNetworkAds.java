// Stand-in for Facebook Audience Network's start (an ad service, not rebuilt here): logs it.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetwork", "initialized for " + context.getPackageName());
    }
}
