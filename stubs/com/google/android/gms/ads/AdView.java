// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): a load for a
// unit answers on the main thread, an empty unit fails; once loaded and attached to a window it
// logs one impression, paid by its area (width x height in dp) in micros of USD. Paused, it logs
// none.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private OnPaidEventListener paidListener;
    private boolean loaded;
    private boolean impressed;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("MobileAds", "banner load " + adUnitId + " " + request);
        main.post(() -> {
            if (destroyed || listener == null) return;
            if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                listener.onAdFailedToLoad(new LoadAdError(LoadAdError.INVALID_REQUEST, "ad unit id or size is missing"));
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            impressionIfSeen();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressionIfSeen();
    }

    private void impressionIfSeen() {
        if (!loaded || impressed || paused || destroyed || !isAttachedToWindow()) return;
        impressed = true;
        if (listener != null) listener.onAdImpression();
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue((long) adSize.getWidth() * adSize.getHeight(), "USD"));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        impressionIfSeen();
    }

    public void destroy() {
        destroyed = true;
    }
}
