// Stand-in for Facebook Audience Network's banner AdView (an ad service, not rebuilt here): a load
// answers on the main thread by AdError.forLoad; once loaded and attached to a window it logs one
// impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            AdError error = AdError.forLoad(placementId, config.bid);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
            impressionIfSeen();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressionIfSeen();
    }

    private void impressionIfSeen() {
        if (!loaded || impressed || destroyed || !isAttachedToWindow()) return;
        impressed = true;
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
    }

    /** The load configuration, which is also its own builder. */
    public static class AdViewLoadConfig {
        private AdListener listener;
        private String bid;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
