/*
 * Declares what each video card view must supply. There is one getter per control, matching the
 * seven Config entries of UIConfig, plus its VastAgent, mute and unmute, pause and resume,
 * teardown, a click listener and the video aspect ratio. It adds no state or behaviour beyond
 * RelativeLayout.
 */
package com.sdk.imp;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A video card's view (VCViewL landscape, VCViewP portrait): its controls and its playback.
 */
public abstract class VCViewBase extends RelativeLayout {

    public VCViewBase(Context context) {
        super(context);
    }

    public abstract void destroy();

    public abstract View getCountDownView();

    public abstract View getLearnMoreView();

    public abstract View getMuteView();

    public abstract View getProgressBarView();

    public abstract View getReplayView();

    public abstract View getSkipView();

    public abstract View getSponsoredView();

    public abstract VastAgent getVastAgent();

    public abstract void mute();

    public abstract void unmute();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void setOnViewClickListener(View.OnClickListener listener);

    public abstract void setVideoAspectRatio(float ratio);
}
