// Stand-in for Facebook BiddingKit's entry (an ad service, not rebuilt here): logs its start (tag
// "BiddingKit").
package com.facebook.biddingkit.bridge;

import android.content.Context;
import android.util.Log;

public class BiddingKit {
    private BiddingKit() {
    }

    public static void setDebugBuild(boolean debug) {
        Log.i("BiddingKit", "debug build " + debug);
    }

    public static void init(Context context) {
        Log.i("BiddingKit", "initialized for " + context.getPackageName());
    }
}
