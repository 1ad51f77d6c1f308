package com.sdk.imp;

/**
 * The codes that a video card's user reports carry (VideoCardAd.doReport).
 */
public class BrandsConst {
    public static final int SPLASH_CLICK_SKIP = 1;
    public static final int CLICK_VIEW = 2;
    public static final int SUCCESS_IMPRESSION = 3;
    public static final int VIDEO_REPLAY = 4;
    public static final int SUCCESS_IMPRESSION_END = 5;
}
