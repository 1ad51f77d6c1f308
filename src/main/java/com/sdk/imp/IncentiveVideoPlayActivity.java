/*
 * Full-screen activity that plays an incentive video ad and then hands off to a detail screen.
 * startActivity stores the ad in a static field, sets landscape or portrait from the splash view's
 * type, and launches this activity with muting and orientation extras. onCreate takes the ad from
 * that field, clears it, and fails with "no cache ad" if any part is missing. The card's listener
 * forwards impressions to the static ad listener and, when playback finishes, passes the listeners
 * to VideoAdDetailActivity and closes this screen, while lifecycle callbacks forward pause, resume
 * and destroy to the video card.
 */
package com.sdk.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;
import com.sdk.api.IncentiveVideoAd;
import com.sdk.api.R;
import com.sdk.api.VideoCardAd;
import com.sdk.utils.ThreadHelper;

public class IncentiveVideoPlayActivity extends Activity {
    public static final String TAG = "IncentiveVideoPlayActivity";

    /**
     * Handoff slot set by startActivity and cleared in onCreate, so each launch uses it once; a
     * later onCreate without a new startActivity reports "no cache ad".
     */
    private static IncentiveVideoAd sIncentiveVideoAd;
    private static IncentiveVideoAd.IncentiveVideoAdListener sListener;

    private static IncentiveVideoAd.IncentiveUserBehaviorListener mUserBehaviorListener;

    /**
     * Static so the orientation chosen in startActivity is still available in jumpToDetail.
     */
    private static boolean isLandscape;

    private static final String KEY_ORIENTATION = "key_orientation";
    private static final String KEY_MUTED = "key_muted";

    private VideoCardAd mBrandVideoCardAd;

    private RelativeLayout mRootView;
    private boolean mIsMutedByDefault = false;

    private VastModel mVastModel;
    private VastAgent mVastAgent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //不处理
    }

    static public void setIncentiveVideoAdListener(IncentiveVideoAd.IncentiveVideoAdListener listener) {
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.sdk.utils.Logger.d(TAG, "video activity:onCreate");

        // Orientation comes from the launch extra and falls back to portrait if the extra is
        // absent.
        setRequestedOrientation(getIntent().getIntExtra(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        setContentView(R.layout.activity_incentive_video);

        // If the ad, its card, the VAST model or the agent is missing, the listener is told on the
        // UI thread and the activity finishes before any view is set up.
        if (null == sIncentiveVideoAd || sIncentiveVideoAd.getVideoCardAd() == null || sIncentiveVideoAd.getVideoCardAd().getVastModel() == null || sIncentiveVideoAd.getVideoCardAd().getVastAgent() == null) {
            if (sListener != null) {
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sListener.onViewShowFail("no cache ad");
                    }
                });
            }

            finish();
            return;
        }

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra(KEY_MUTED)) {
            mIsMutedByDefault = intent.getBooleanExtra(KEY_MUTED, false);
        }
        mBrandVideoCardAd = sIncentiveVideoAd.getVideoCardAd();
        mUserBehaviorListener = sIncentiveVideoAd.getUserBehaviorListener();
        // Cleared once the card is taken, so the static field no longer refers to this ad.
        sIncentiveVideoAd = null;
        // This listener's onImpression and onFinished drive the show callback and the handoff to
        // the detail screen.
        mBrandVideoCardAd.setSplashAdListener(mBrandVideoCardAdListener);

        if (mIsMutedByDefault) {
            mBrandVideoCardAd.mute();
        } else {
            mBrandVideoCardAd.unmute();
        }

        mVastModel = mBrandVideoCardAd.getVastModel();
        mVastAgent = mBrandVideoCardAd.getVastAgent();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        initView();
    }

    /**
     * Only onImpression and onFinished act; the other callbacks are left empty.
     */
    private VideoCardAd.BrandVideoCardAdListener mBrandVideoCardAdListener = new VideoCardAd.BrandVideoCardAdListener() {
        @Override
        public void onImpression() {
            if (sListener != null) {
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sListener.onAdShow();
                    }
                });
            }
        }

        @Override
        public void onLearnMore(String url) {
            //无效
        }

        @Override
        public void onSkip() {
            //无效
        }

        @Override
        public void onReplay() {
            //无效
        }

        @Override
        public void onKeyPercentProgress(float percent) {
            //无效
        }

        @Override
        public void onFinished() {
            jumpToDetail();
        }
    };

    private void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.full_screen_brand_root_view);
        mRootView.removeAllViews();

        // The splash view must be a VCViewBase; its clicks are reported to the user-behaviour
        // listener.
        VCViewBase childView = (VCViewBase) mBrandVideoCardAd.getSplashView();
        childView.setOnViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserBehaviorListener != null) {
                    mUserBehaviorListener.onVideoClicked();
                }
            }
        });
        mRootView.addView(childView);

        if (null != mVastModel) {
            VastModel.MediaFile mediaFile = mVastModel.getBestMediaFile(this);
            if (null != mediaFile) {
                int videoWidth = mediaFile.getVideoWidth();
                int videoHeight = mediaFile.getVideoHeight();
                // For example, a 1280 x 720 media file gives a ratio of about 1.78; when no usable
                // media file exists, VAST error 403 is reported instead.
                float aspectRatio = (float) videoWidth / videoHeight;
                mBrandVideoCardAd.setVideoAspectRatio(aspectRatio);
            } else {
                // 没有可用的媒体文件
                VastAgent.reportError(mVastModel, 403);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        com.sdk.utils.Logger.d(TAG, "video activity: onPause");

        if (mBrandVideoCardAd != null) {
            mBrandVideoCardAd.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.sdk.utils.Logger.d(TAG, "video activity:onResume");

        if (mBrandVideoCardAd != null) {
            mBrandVideoCardAd.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the back key skips Activity's default key
        // handling on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键不处理
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.sdk.utils.Logger.d(TAG, "video activity:onDestroy");

        if (mBrandVideoCardAd != null) {
            mBrandVideoCardAd.destroy();
        }
    }

    /**
     * Does nothing without a VAST agent. Otherwise it passes both listeners on before launching
     * the detail screen, then finishes so that screen replaces this one.
     */
    private void jumpToDetail() {
        if (mVastAgent != null) {
            VideoAdDetailActivity.setIncentiveVideoAdListener(sListener, mUserBehaviorListener);
            VideoAdDetailActivity.startActivity(this, mVastAgent, isLandscape);
            finish();
        }
    }

    @Override
    public void finish() {
        com.sdk.utils.Logger.d(TAG, "video activity:finish");
        super.finish();
    }

    /**
     * Returns false only for a null context or ad, and otherwise true. isLandscape is updated only
     * when the card has a splash view, so without one the value from an earlier launch is reused.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
     */
    public static boolean startActivity(Context context, IncentiveVideoAd ad, boolean isMuted) {
        if (null == context || null == ad) {
            return false;
        }

        sIncentiveVideoAd = ad;

        if (ad != null && ad.getVideoCardAd() != null && ad.getVideoCardAd().getSplashView() != null) {
            if (ad.getVideoCardAd().getSplashView() instanceof VCViewL) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
        }

        Intent intent = new Intent(context, IncentiveVideoPlayActivity.class);
        intent.putExtra(KEY_MUTED, isMuted);
        intent.putExtra(KEY_ORIENTATION, isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,intent);
        return true;
    }

    /**
     * Logs the call and forwards it to Context.startActivity; a null intent is skipped without
     * error.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if ((intent == null)) {
            return;
        }
        context.startActivity(intent);
    }
}
