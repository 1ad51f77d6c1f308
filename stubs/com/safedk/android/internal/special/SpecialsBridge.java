// Stand-in for SafeDK's instrumentation bridge: SafeDK wraps the app's MAX banner destroy call in
// this; without the instrumentation it is the plain call.
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
