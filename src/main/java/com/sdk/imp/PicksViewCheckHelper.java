/*
 * Starts the impression check of a native ad view on the main thread through a Handler, after 1000
 * ms when delay is set and otherwise on the next pass of the loop. It wraps the caller's
 * NativeAd.ImpressionListener in the BannerView.ImpressionListener that BannerPicksViewCheckHelper
 * takes. Pause and resume go straight to the helper.
 */
package com.sdk.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sdk.api.BannerView;
import com.sdk.api.NativeAd;

/**
 * The impression check of a native ad view: BannerPicksViewCheckHelper's, started one second late
 * when delayed.
 */
public class PicksViewCheckHelper {
    private static final int DELAY_MILLIS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BannerPicksViewCheckHelper mHelper;
    // held here because the helper keeps its listener weakly
    private final BannerView.ImpressionListener mListener;
    private final boolean mDelay;
    private final Runnable mStart = new Runnable() {
        @Override
        public void run() {
            mHelper.startWork();
        }
    };

    public PicksViewCheckHelper(Context context, View view, final NativeAd.ImpressionListener listener, boolean delay) {
        mListener = new BannerView.ImpressionListener() {
            @Override
            public void onLoggingImpression() {
                listener.onLoggingImpression();
            }
        };
        mHelper = new BannerPicksViewCheckHelper(context, view, mListener);
        mDelay = delay;
    }

    public void startWork() {
        // Even with no delay the start is posted, so it runs on the main thread after the current
        // message and never inline.
        mHandler.postDelayed(mStart, mDelay ? DELAY_MILLIS : 0);
    }

    public void stopWork(String reason) {
        // Removing the pending start first means a stop that comes within the delay also keeps the
        // helper from starting afterwards.
        mHandler.removeCallbacks(mStart);
        mHelper.stopWork(reason);
    }

    public void onPause() {
        mHelper.onPause();
    }

    public void onResume() {
        mHelper.onResume();
    }
}
