package com.sdk.imp;

/**
 * What a video card shows: each control's config, and how the video is scaled
 * (VideoCardAd.SCALE_CENTER_CROP, else it fits inside).
 */
public class UIConfig {
    /**
     * Whether a control shows, from which playback position (ms; -1: once the whole video has
     * played) and its margins (-1: the layout's).
     */
    public static class Config {
        public boolean mShouldShow = true;
        public long mWhenToShowMs;
        public int mMarginLeft = -1;
        public int mMarginTop = -1;
        public int mMarginRight = -1;
        public int mMarginBottom = -1;

        Config(long whenToShowMs) {
            mWhenToShowMs = whenToShowMs;
        }
    }

    public final Config mCountDownViewConfig = new Config(0);
    public final Config mLearnMoreConfig = new Config(-1);
    public final Config mMuteConfig = new Config(0);
    public final Config mProgressBarConfig = new Config(0);
    public final Config mReplayConfig = new Config(-1);
    public final Config mSkipConfig = new Config(0);
    public final Config mSponsoredConfig = new Config(0);
    public int mVideoScaleType;
}
