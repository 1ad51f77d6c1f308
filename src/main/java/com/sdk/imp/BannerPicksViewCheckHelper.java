/*
 * Watches a banner view on a timer and calls the listener's impression callback once the view
 * counts as visible. startWork starts a java.util.Timer that runs checkView at a fixed interval.
 * On success, or when the view or listener has been collected, checkView calls stopWork, which
 * cancels the timer, clears mView and unregisters from ReceiverUtils. Screen on/off and
 * pause/resume calls cancel and restart the timer. mImpressionRetryScheduled marks whether checks
 * should run, and mShowed blocks a restart after the impression. The timer fields are changed
 * under this object's lock, because the task runs on the timer thread.
 */
package com.sdk.imp;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.sdk.api.AdSdk;
import com.sdk.api.BannerView;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.DeviceUtils;
import com.sdk.utils.Logger;
import com.sdk.utils.internal.ReceiverUtils;
import com.sdk.utils.internal.ViewVisibleHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks periodically whether a banner view is shown on screen and reports the impression.
 */
public class BannerPicksViewCheckHelper implements ReceiverUtils.ScreenListener {
    private static final String TAG = "BannerPVCheckHelper";

    /**
     * The application context is kept rather than the one passed in.
     */
    private Context mContext;

    /**
     * Both targets are held weakly; once either is collected, checkView stops the work. A null
     * mView marks the helper as stopped, and the lifecycle and screen callbacks then return early.
     */
    private WeakReference<View> mView;

    // CheckHelper reference to our listener
    private WeakReference<BannerView.ImpressionListener> mListener;

    /**
     * True if we have scheduled impression retries for this ad.
     */
    private boolean mImpressionRetryScheduled;

    /**
     * Default impression height passed to the market config.
     */
    private static final int VIEW_HEIGHT = 50;

    /**
     * Default interval between view visibility checks.
     */
    private static final int SCHEDULE_CHECK_VIEW_TIME = 100;

    private static final float VIEW_ALPHA_VALUE = 0.9f;

    private boolean isPaused;

    /**
     * True once the impression has been logged.
     */
    private boolean mShowed = false;

    /**
     * It is never reassigned here, so startWork skips its immediate checkView and the first check
     * comes from the timer task.
     */
    private boolean mIsYahoo = true;

    /**
     * The interval comes from MarketConfig, with 100 ms passed as the default.
     */
    private final int mCheckViewTime;

    private Timer mCheckTimer;

    public BannerPicksViewCheckHelper(final Context context, final View view, final BannerView.ImpressionListener listener) {
        mContext = context.getApplicationContext();
        mView = new WeakReference<View>(view);
        mListener = new WeakReference<BannerView.ImpressionListener>(listener);
        isPaused = false;
        // Starting as true means scheduleImpressionRetry does nothing until a cancel has cleared
        // the flag; startWork starts the timer directly instead.
        mImpressionRetryScheduled = true;

        mCheckViewTime = MarketConfig.getImpressionDelayMillis(SCHEDULE_CHECK_VIEW_TIME);

        ReceiverUtils.addPicksViewCheckHelperObj(this);
    }

    private void checkView() {
        if (mView == null) {
            return;
        }
        Logger.i(TAG, "to check view is on screen");
        BannerView.ImpressionListener listener = mListener.get();
        View view = mView.get();
        if (view == null || listener == null) {
            stopWork("view.released");
            return;
        }

        // The visibility threshold comes from MarketConfig, with 50 passed as the default.
        if(ViewVisibleHelper.canShow(mContext,view,MarketConfig.getImpressionHeight(VIEW_HEIGHT))){
            listener.onLoggingImpression();
            // Setting mShowed stops onScreenOn and onResume from scheduling checks again.
            mShowed = true;
            // This runs on the timer thread.
            stopWork("view.onscreen");
        }
    }

    private double getViewAreaValue() {
        // Turns a percentage into a fraction capped at 1; the default 50 gives 0.5, and 150 gives
        // 1.
        return Math.min(1, MarketConfig.getImpressionHeight(VIEW_HEIGHT) / 100.0);
    }

    private boolean isValidAlpha(View view) {
        return view.getAlpha() > VIEW_ALPHA_VALUE;
    }

    /**
     * Returns true if the given view is on screen.
     */
    private boolean isViewOnScreen(final View view) {
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getParent() == null) {
            return false;
        }
        if (!isValidAlpha(view)) {
            return false;
        }

        final Rect result = new Rect();
        if (!view.getGlobalVisibleRect(result)) {
            return false;
        }
        final double viewArea = result.width() * result.height();
        // screenArea stays 0 when AdSdk has no context, and then the ad's own area is the target.
        double screenArea = 0;

        Context context = AdSdk.getContext();
        if (context != null) {
            int screenWidth = DeviceUtils.getScreenWidth(context);
            int screenHeight = DeviceUtils.getScreenHeight(context);
            screenArea = screenWidth * screenHeight;
        }

        final double adArea = view.getWidth() * view.getHeight();
        double targetArea = adArea;

        if (screenArea != 0) {
            // Using the smaller area lets an ad taller than the screen pass. For example, with a
            // 1080x1920 screen, a 1080x2400 ad and a fraction of 0.5, the visible part must cover
            // at least 1,036,800 px.
            targetArea = Math.min(screenArea, adArea);
        }

        Logger.i("BannerPVCheckHelper", "is yahoo?" + mIsYahoo + " area value :" + getViewAreaValue());
        if (viewArea >= targetArea * getViewAreaValue()) {
            return true;
        }

        return false;
    }

    private synchronized void scheduleImpressionCheckTask() {
        try {
            // Cancelling any previous timer leaves only one timer running after repeated calls.
            if (mCheckTimer != null) {
                mCheckTimer.cancel();
            }
            // A cancelled timer cannot schedule new tasks.
            mCheckTimer = new Timer();

            // A zero initial delay makes the first check run at once on the timer thread, then
            // again every mCheckViewTime ms.
            mCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkView();
                    synchronized (BannerPicksViewCheckHelper.this) {
                        // A timer can exist while the flag is false, for example when startWork
                        // runs after a cancel. In that case the task cancels its own timer after
                        // this one check.
                        if (!mImpressionRetryScheduled) {
                            try {
                                if (mCheckTimer != null) {
                                    mCheckTimer.cancel();
                                    mCheckTimer.purge();
                                    mCheckTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 0, mCheckViewTime);
        } catch (Throwable e) {
            Log.d(TAG, "scheduleImpressionCheckTask: " + e.getMessage());
        }
    }

    @Override
    public void onScreenOff() {
        if (mView == null) {
            return;
        }
        // Checks stop while the screen is off; onScreenOn restarts them.
        cancelImpressionRetry();
    }

    @Override
    public void onScreenOn() {
        if (mView == null) {
            return;
        }
        // Checks restart only when the host is not paused and no impression has been logged yet.
        if (!isPaused && !mShowed) {
            scheduleImpressionRetry();
        }
    }

    public void onPause() {
        if (mView == null) {
            return;
        }
        isPaused = true;
        cancelImpressionRetry();
    }

    public void onResume() {
        if (mView == null) {
            return;
        }
        isPaused = false;
        if (!mShowed) {
            scheduleImpressionRetry();
        }
    }

    private synchronized void cancelImpressionRetry() {
        try {
            if (mView == null) {
                return;
            }
            Logger.i("ADSDK", "cancelImpressionRetry");
            // The timer is only torn down when the flag is set. Clearing the flag lets
            // scheduleImpressionRetry start a new timer later.
            if (mImpressionRetryScheduled) {
                if (null != mCheckTimer) {
                    mCheckTimer.cancel();
                    mCheckTimer.purge();
                    mCheckTimer = null;
                }
                mImpressionRetryScheduled = false;
            }
        }catch (Throwable e){
            Log.d(TAG, "cancelImpressionRetry: " + e.getMessage());
        }
    }

    private synchronized void scheduleImpressionRetry() {
        if (mView == null) {
            return;
        }
        Logger.i("ADSDK", "scheduleImpressionRetry");
        // This guard keeps a second timer from being started while checks are already scheduled.
        if (mImpressionRetryScheduled) {
            return;
        }

        mImpressionRetryScheduled = true;

        scheduleImpressionCheckTask();
    }

    public void startWork() {
        Logger.i(TAG, "start check view");
        if (!mIsYahoo) {
            Logger.i(TAG, "is no yahoo ad, check view");
            checkView();
        }
        scheduleImpressionCheckTask();

        if (!mShowed) {
            // If the screen is already off, the timer that was just started is cancelled, though
            // its first check may already have run; onScreenOn starts it again.
            if (!DeviceUtils.isScreenOn(mContext)) {
                Logger.i(TAG, "lock screen,cancel schedule check view");
                cancelImpressionRetry();
            }
        }
    }

    public void stopWork(String reason) {
        Logger.i(TAG, "stop check view: " + reason);
        cancelImpressionRetry();
        // Clearing mView makes later lifecycle and screen callbacks return early. Removing the
        // helper from ReceiverUtils stops further screen events from reaching it.
        mView = null;
        ReceiverUtils.removePicksViewCheckHelperObj(this);
    }
}
