package com.unity3d.ads.plugins.aps;

import com.unity3d.ads.plugins.core.Platform;

/**
 * The APS platform. It serves no ads of its own: its bids go into the MAX auction.
 */
final class ApsCfg {
    static final Platform sPlatform = new Platform(50031, "APS");

    private ApsCfg() {
    }
}
