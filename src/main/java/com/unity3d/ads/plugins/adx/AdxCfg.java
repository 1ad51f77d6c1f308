package com.unity3d.ads.plugins.adx;

import com.unity3d.ads.plugins.core.Platform;

/**
 * The own exchange's platform (the com.sdk SDK).
 */
class AdxCfg {
    static final Platform sPlatform = new Platform(50030, "Adx");
}
