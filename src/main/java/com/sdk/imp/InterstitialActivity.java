/*
 * Shows a full-screen portrait interstitial that hosts a CommonAdView, optionally replaced by a
 * separately supplied banner view. Callers must call setBannerView, if wanted, and then
 * startActivity, which stores the ad view, listener, countdown length and background colour in
 * static fields before launching the activity. onCreate reads that static state, hooks the ad's
 * impression and click callbacks through to the listener, and starts a countdown that hides the
 * close button until it reaches zero. Closing, leaving after a click or being destroyed all go
 * through notifyDismiss, and onDestroy clears the static state for the next show.
 */
package com.sdk.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.sdk.api.CommonAdView;
import com.sdk.api.InternalAdError;
import com.sdk.api.InterstitialAdListener;
import com.sdk.api.R;
import com.sdk.imp.download.FileFetcher;
import com.sdk.utils.DeviceUtils;
import com.sdk.utils.ThreadHelper;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialActivity extends Activity {

    private static final String TAG = "PicksInterstitialActivity";
    public static final int DOWNLOAD_MT_TYPE = 8;

    private RelativeLayout rlRootView;
    private RelativeLayout AdParentView;

    private ImageView mAdCloseView;
    private TextView mCountDownView;

    /**
     * Set by the close path and by ad callbacks, then read from onResume and onDestroy, so they
     * are volatile.
     */
    private volatile boolean mIsDismissed;
    private volatile boolean mIsClicked;
    private Timer mCountDownTimer;

    /**
     * Static because the Intent carries no data: the values handed to startActivity reach the new
     * instance only through these fields, and they stay set until onDestroy clears them.
     */
    private static CommonAdView sCommonAdView;
    private static InterstitialAdListener sInterstitialAdListener;
    private static int mSeconds;
    private static int mBgColor = Color.WHITE;
    private static View mView;

    /**
     * Replaced by mSeconds in onCreate before initUI reads it, so the default of 3 is not used on
     * that path.
     */
    private int mShowSeconds = 3;

    /**
     * Synchronized with startCountDown so the timer field is not swapped while being created;
     * setting it to null lets a later startCountDown build a new timer.
     */
    private synchronized void cancelCountDownTask() {
        if (mCountDownTimer != null) {
            mCountDownTimer.purge();
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Runs after fillCommonAdView, so removeAllViews takes the CommonAdView out again and the
     * banner, sized 320 by 480 dp in pixels, is shown instead.
     */
    private void fillBannerView() {
        AdParentView.removeAllViews();
        AdParentView.addView(mView, new ViewGroup.LayoutParams(DeviceUtils.dipsToIntPixels(320,this), DeviceUtils.dipsToIntPixels(480,this)));
    }

    /**
     * The mIsDismissed guard makes this report at most once, even though the close button,
     * onResume and onDestroy can each reach it.
     */
    private void notifyDismiss() {
        if (!mIsDismissed) {
            mIsDismissed = true;
            if (sCommonAdView != null) {
                sCommonAdView.onDestroy();
            }
            if (sInterstitialAdListener != null) {
                sInterstitialAdListener.onAdDismissed();
            }
        }
    }

    public static void setBannerView(View view){
        mView = view;
    }

    /**
     * Returns without launching when context or commonAdView is null, leaving the earlier static
     * values in place. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
     */
    public static void startActivity(Context context, CommonAdView commonAdView, final InterstitialAdListener interstitialAdListener, int seconds, int bgColor) {
        if (context == null) {
            com.sdk.utils.Logger.d(TAG, "context should not be null");
            return;
        }
        if (commonAdView == null) {
            com.sdk.utils.Logger.e("InterstitialAd should be init before show");
            return;
        }

        mSeconds = seconds;
        sCommonAdView = commonAdView;
        mBgColor = bgColor;

        sInterstitialAdListener = interstitialAdListener;

        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,intent);
    }

    /**
     * Logs the call, then starts the intent on the given context; a null intent is ignored.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public void initUI() {
        rlRootView = findViewById(R.id.ll_ad_body_inner);
        AdParentView = findViewById(R.id.ll_ad_container);

        mAdCloseView = (ImageView) findViewById(R.id.iv_close);
        mAdCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDismiss();
                finish();
            }
        });

        // With a positive countdown the close button starts hidden; with zero or less it shows at
        // once and no timer runs.
        if (mShowSeconds > 0) {
            mCountDownView = findViewById(R.id.seconds_view);
            mCountDownView.setText(mShowSeconds + "s");
            mAdCloseView.setVisibility(View.GONE);
            startCountDown();
        }
    }

    private synchronized void startCountDown() {
        if (mShowSeconds <= 0) {
            return;
        }
        if (mCountDownTimer == null) {
            // The false argument makes the timer thread non-daemon, so it lives until
            // cancelCountDownTask cancels it.
            mCountDownTimer = new Timer("native interstitial time count", false);
            // First tick after one second, then every second. With mSeconds of 3 the label goes
            // 3s, 2s, 1s, and on the third tick it reaches 0, the timer is cancelled and the close
            // button appears.
            mCountDownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads cannot touch views, so the decrement and label update run on
                    // the UI thread.
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShowSeconds--;
                            if (mCountDownView != null) {
                                mCountDownView.setVisibility(View.VISIBLE);
                                mCountDownView.setText(String.format("%ds", mShowSeconds));
                            }
                            if (mShowSeconds <= 0) {
                                cancelCountDownTask();
                                showCloseBtn();
                            }
                        }
                    });

                }
            }, 1000, 1000);
            // Makes the label visible and shows the full count before the first tick lowers it.
            if (mCountDownView != null) {
                mCountDownView.setVisibility(View.VISIBLE);
                mCountDownView.setText(String.format("%ds", mShowSeconds));
            }
        }
    }

    private void showCloseBtn() {
        mAdCloseView.setVisibility(View.VISIBLE);
        mCountDownView.setVisibility(View.GONE);
    }


    /**
     * Fetches the url through FileFetcher and decodes the cached file into the view when done; on
     * failure the view is left as it was.
     */
    public void loadImage(Context context, final ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        FileFetcher.fetch(context, url, false, new FileFetcher.FetchListener() {
            @Override
            public void onComplete(String url, String filePath, boolean fromCache) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
            }

            @Override
            public void onFailed(String url, InternalAdError error) {

            }
        });
    }

    public void fillCommonAdView() {
        if (sCommonAdView != null) {
            AdParentView.removeAllViews();
            AdParentView.addView(sCommonAdView);
            // Turns mute off so the ad plays with sound inside the interstitial.
            sCommonAdView.setDefaultMute(false);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTheme(R.style.interstital);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_interstitial_new);

        // A colour value of 0, which is fully transparent, is treated as unset and replaced by the
        // default ad background.
        if (mBgColor == 0) {
            mBgColor = getResources().getColor(R.color.common_ad_default_bg, null);
        }

        ViewGroup adBodyView = (ViewGroup) findViewById(R.id.ll_ad_body_inner);
        adBodyView.setBackgroundColor(mBgColor);
        // Without an ad view from startActivity there is nothing to show, so the screen closes
        // before any listener wiring.
        if (sCommonAdView == null) {
            finish();
            return;
        }
        sCommonAdView.setCommonAdLoadListener(new CommonAdView.CommonLoadListener() {
            @Override
            public void onAdLoaded(CommonAdView view) {

            }

            @Override
            public void onAdFailed(CommonAdView view, int errorCode) {

            }

            // Passes the ad's impression to the caller as the interstitial being displayed.
            @Override
            public void onAdImpression() {
                if (sInterstitialAdListener != null) {
                    sInterstitialAdListener.onAdDisplayed();
                }
            }

            // The flag makes the next onResume close the interstitial once the user returns from
            // the click target.
            @Override
            public void onAdClicked() {
                mIsClicked = true;
                if (sInterstitialAdListener != null) {
                    sInterstitialAdListener.onAdClicked();
                }
            }
        });
        mShowSeconds = mSeconds;
        initUI();
        fillCommonAdView();
        if(mView != null){
            fillBannerView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer run against this destroyed instance.
        cancelCountDownTask();
        notifyDismiss();

        // Clearing the statics releases the views and listener and makes a later show depend on a
        // fresh startActivity call.
        mView = null;
        sCommonAdView = null;
        sInterstitialAdListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sCommonAdView != null) {
            sCommonAdView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the ad body before finishing so the old ad is not seen while the activity closes.
        if (mIsClicked) {
            if (rlRootView != null) {
                rlRootView.setVisibility(View.GONE);
            }
            finish();
            notifyDismiss();
            return;
        }

        // Forces portrait each time the screen resumes, through the override below.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (sCommonAdView != null) {
            sCommonAdView.onResume();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored on API 26
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
