// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): a banner size.
package com.unity3d.mediation;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();

    private LevelPlayAdSize() {
    }
}
