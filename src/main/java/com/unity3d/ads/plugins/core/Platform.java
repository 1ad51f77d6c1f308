package com.unity3d.ads.plugins.core;

/**
 * An ad platform: its id (for example 50002) and its name (for example "AdMob").
 */
public class Platform {
    public final int platformId;
    public final String platformName;

    public Platform(int platformId, String platformName) {
        this.platformId = platformId;
        this.platformName = platformName;
    }
}
