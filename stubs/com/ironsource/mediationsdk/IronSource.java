// Stand-in for the IronSource SDK (an ad service, not rebuilt here): the mediation type setting,
// logged (tag LevelPlay).
package com.ironsource.mediationsdk;

import android.util.Log;

public final class IronSource {
    private IronSource() {
    }

    public static void setMediationType(String mediationType) {
        Log.i("LevelPlay", "setMediationType " + mediationType);
    }
}
