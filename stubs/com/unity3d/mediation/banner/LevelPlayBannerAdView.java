// Stand-in for the LevelPlay banner (an ad service, not rebuilt here): a view that loads an ad of
// its unit from LevelPlayNetwork. A loaded ad is displayed (the view turns grey, displayed is
// reported once) as soon as the view is on screen; a click on it reports a click. It has no auto
// refresh.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayNetwork;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String unitId;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;
    private boolean displayed;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String unitId, Config config) {
        super(context);
        this.unitId = unitId;
        setOnClickListener(v -> {
            if (displayed && listener != null) {
                listener.onAdClicked(adInfo);
            }
        });
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void pauseAutoRefresh() {
    }

    public void loadAd() {
        LevelPlayNetwork.load(unitId, (ad, error) -> {
            if (destroyed || listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdLoadFailed(error);
                return;
            }
            adInfo = ad;
            displayed = false;
            listener.onAdLoaded(ad);
            displayIfOnScreen();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfOnScreen();
    }

    private void displayIfOnScreen() {
        if (adInfo != null && !displayed && !destroyed && isAttachedToWindow() && listener != null) {
            displayed = true;
            setBackgroundColor(Color.LTGRAY);
            listener.onAdDisplayed(adInfo);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public static class Config {
        private Config() {
        }

        public static class Builder {
            public Builder setAdSize(LevelPlayAdSize adSize) {
                return this;
            }

            public Config build() {
                return new Config();
            }
        }
    }
}
