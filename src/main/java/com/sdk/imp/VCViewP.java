/*
 * A video-card ad view: it inflates a layout that holds an MP4 viewer and overlay controls, plays
 * a downloaded video file, and reports playback events through a VastAgent and the VideoCardAd.
 * build() must run first, because the click, mute and player callback paths all use the ad, model
 * and agent it stores. After build(), the player's state and progress callbacks drive quartile
 * reporting, the countdown, the progress bar and the end-of-video controls, while onResume and
 * onPause start and stop playback. The shared fields mCurrentPosition and mTotalLength, both in
 * ms, tie these callbacks together and decide when each control may appear.
 */
package com.sdk.imp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.api.Const;
import com.sdk.api.R;
import com.sdk.api.VideoCardAd;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.player.Mp4Player;
import com.sdk.imp.player.Mp4Viewer;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.FileUtil;

import java.util.HashMap;

/**
 * Video card view that plays the ad's MP4 and shows its controls.
 */
public class VCViewP extends VCViewBase implements Mp4Player.Mp4StateListener,
        View.OnClickListener, Mp4Player.Mp4ProgressListener {

    private static final String TAG = "VideoCardAd : VCViewP";

    private Ad mAd;
    private VastModel mVastModel;
    private VastAgent mVastAgent;
    private VideoCardAd mBrandSplashAd;

    private OnClickListener mOnViewClickedListener;

    private VideoCardAd.BrandVideoCardAdListener mListener;
    private Mp4Viewer mMp4Viewer;
    private View mMp4ViewerCover, mMp4ViewerShadow;
    private TextView mSkipLayout;
    private TextView mCountDownView;
    private TextView mSponsoredView;
    private TextView mLearnMoreButton;
    private ProgressBar mProgressBar;
    private ImageButton mMuteButton;
    private RelativeLayout mReplayLayout;
    /**
     * Last accepted playback position in ms. Only the filter in onProgressInUiThread updates it,
     * and replay resets it to 0. updateView compares it against each control's show threshold.
     */
    private int mCurrentPosition;
    /**
     * Total length in ms as reported by progress callbacks, always taken even when the position is
     * rejected; it stays 0 until the first tick.
     */
    private int mTotalLength;
    /**
     * Previous player state; onStateInUiThread assigns it last so its checks can compare the old
     * state with the new one.
     */
    private int mCurrentPlayerState;
    /**
     * Video length in whole seconds read from the file; used for the countdown text and, times
     * 1000, for the skip threshold.
     */
    private int mMaxCountDownValue = 0;
    /**
     * Set when playback starts at a non-zero position while the viewer's target state is not
     * playing; it suppresses PAUSE reporting until seekRunnable clears it.
     */
    private boolean isMiddleStartState;
    /**
     * Keeps SKIP and BS_SKIP reported once, however many times skip is tapped.
     */
    private boolean mIsSkipReported;
    private boolean mIsMuted;
    private String mPosId;
    private UIConfig mUIConfig;
    private String mVideoFile;
    /**
     * Posted 100 ms after playback starts mid-video. If still playing, it reports RESUME and seeks
     * back to the saved position. Replay removes it so a pending seek cannot jump a fresh start
     * back to the old spot.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentPlayerState == Mp4Player.STATE_PLAYING) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.RESUME, mTotalLength, mCurrentPosition);
                Log.d(TAG, "onStateInUiThread: seekTo = " + mCurrentPosition);
                mMp4Viewer.seekTo(mCurrentPosition);
                isMiddleStartState = false;
            }
        }
    };
    //reporting key percent progress
    private boolean firstQuartileReported = false;
    /**
     * These flags only gate the listener callback; the agent event is still sent on every progress
     * tick inside a quartile band.
     */
    private boolean midpointReported = false;
    private boolean thirdQuartileReported = false;
    /**
     * Makes CREATE_VIEW, FULL_SCREEN and the show report fire only on the first accepted progress
     * tick. Replay does not reset it.
     */
    private boolean mIsImpressionReported;
    /**
     * Ensures GET_VIEW and onImpression fire only the first time the window becomes visible.
     */
    private boolean firstVisible = true;

    /**
     * A null uiConfig is replaced by a default UIConfig, so later code reads mUIConfig without
     * null checks.
     */
    public VCViewP(Context context, UIConfig uiConfig) {
        super(context);

        if (uiConfig != null) {
            mUIConfig = uiConfig;
        } else {
            mUIConfig = new UIConfig();
        }
        init(context);

    }

    /**
     * Does nothing when the model has no click-through URL. Otherwise it passes the URL to the
     * listener, opens the target unless the client handles it, sends click tracking and CLICKED at
     * the current position, and stops playback.
     */
    private void handleGoThrough() {
        if (!haveClickThrough()) {
            return;
        }
        if (mVastAgent != null) {
            if (mListener != null) {
                mListener.onLearnMore(mVastModel.getClickThrough());
            }

            //if client don't handle click through by themselves, we do it automatically.
            if (!mBrandSplashAd.isClientHandleClickThrough()) {
                mVastAgent.goTargetUrl(getContext());
            }

            //Tracking for click.
            mVastAgent.reportEvent(VastAgent.ReportEvent.CLICK_TRACKING, mTotalLength,
                    mCurrentPosition);
            mBrandSplashAd.doReport(Const.Event.CLICKED, 0, mCurrentPosition);
        }

        mAd.getMtType();

        stopMp4();

    }

    private boolean haveClickThrough() {
        return !TextUtils.isEmpty(mVastModel.getClickThrough());
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.brand_vc_video, this).setOnTouchListener(new
                                                                                                       OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Consume all touches on the root view.
                return true;
            }
        });

        mMp4Viewer = (Mp4Viewer) findViewById(R.id.brand_vc_mp4_viewer);
        mSkipLayout = (TextView) findViewById(R.id.button_skip);
        mCountDownView = (TextView) findViewById(R.id.brand_vc_button_seconds);
        mLearnMoreButton = (TextView) findViewById(R.id.brand_vc_button_learn_more);
        mProgressBar = (ProgressBar) findViewById(R.id.brand_vc_progress_bar);
        mSponsoredView = (TextView) findViewById(R.id.brand_vc_sponsored_view);
        mMuteButton = (ImageButton) findViewById(R.id.brand_vc_button_mute_unmute);
        mReplayLayout = (RelativeLayout) findViewById(R.id.brand_vc_replay_layout);
        mMp4ViewerCover = findViewById(R.id.brand_vc_mp4_viewer_cover);
        mMp4ViewerShadow = findViewById(R.id.brand_vc_mp4_viewer_shadow);

        // Every control, and the video itself, routes its click into onClick, which dispatches by
        // view id.
        findViewById(R.id.brand_vc_replay_button).setOnClickListener(this);
        mLearnMoreButton.setOnClickListener(this);

        mMuteButton.setOnClickListener(this);
        mSkipLayout.setOnClickListener(this);
        mMp4Viewer.setOnClickListener(this);

        mMp4Viewer.setOnSystemVolumeChangedListener(new Mp4Viewer.OnSystemVolumeChangedListener() {
            @Override
            public void onVolumeChanged() {
                // The volume is the system volume divided by the stream maximum; a zero ratio
                // mutes, any other ratio unmutes at that ratio, so the view follows hardware
                // volume keys.
                float percent = VastUtils.getSystemVolume(getContext())
                        / VastUtils.getStreamMaxVolume(getContext());
                if (percent == 0) {
                    mute();
                } else {
                    unmute();
                }
            }
        });

        // Reports BS_PLAYBACK_ERROR with the player's 'what' code. Returning false does not mark
        // the error as handled.
        mMp4Viewer.setMp4ErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mBrandSplashAd != null) {
                    mBrandSplashAd.doReport(Const.Event.BS_PLAYBACK_ERROR, what, 0L);
                }
                return false;
            }
        });
    }

    private boolean isPlaying() {
        return mCurrentPlayerState == Mp4Player.STATE_PLAYING;
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getCountDownView() {
        return mCountDownView;
    }

    @Override
    public View getLearnMoreView() {
        return mLearnMoreButton;
    }

    @Override
    public View getMuteView() {
        return mMuteButton;
    }

    @Override
    public View getProgressBarView() {
        return mProgressBar;
    }

    @Override
    public View getReplayView() {
        return mReplayLayout;
    }

    @Override
    public View getSkipView() {
        return mSkipLayout;
    }

    @Override
    public View getSponsoredView() {
        return mSponsoredView;
    }

    @Override
    public VastAgent getVastAgent() {
        return mVastAgent;
    }

    @Override
    public void mute() {
        // Returns early when already muted, so repeated calls send no duplicate MUTE event.
        if (mIsMuted) {
            return;
        }
        mMp4Viewer.setVolume(0, 0);
        mIsMuted = true;
        mMuteButton.setImageResource(R.drawable.brand_volume_off);
        mVastAgent.reportEvent(VastAgent.ReportEvent.MUTE, mTotalLength, mCurrentPosition);
    }

    /**
     * The two divisions by 1000 cancel out, so the result is simply num/total as a float; for
     * example, 15000 and 60000 give 0.25.
     */
    private float percent(int num, int total) {
        return (num * 1f / 1000) / (total * 1f / 1000);
    }

    /**
     * Returns false if ad, downloadFiles or vastModel is null, if the mapped file is missing, or
     * if the viewer rejects the path. It returns true once the views are configured; the thumbnail
     * then loads asynchronously.
     */
    public boolean build(VideoCardAd brandSplashAd, String posId, Ad ad, HashMap<String,
            String> downloadFiles, VastModel vastModel, String lockedTargetPkgName) {
        if (ad == null || downloadFiles == null || vastModel == null) {
            return false;
        }

        mBrandSplashAd = brandSplashAd;
        mAd = ad;
        mPosId = posId;
        mVastModel = vastModel;
        mVastAgent = new VastAgent(mVastModel);
        mVastAgent.setLockPkg(lockedTargetPkgName);

        String filePath;

        // The downloaded-file map is keyed by the ad's getHtml() value.
        filePath = downloadFiles.get(ad.getHtml());
        if (!FileUtil.isFileExist(filePath)) {
            return false;
        }

        if (!mMp4Viewer.setVideoPath(filePath)) {
            return false;
        }
        mVideoFile = filePath;

        //Default UI Settings
        mMp4Viewer.setSupportAudio(true);

        mMp4Viewer.setDuration((int) mVastModel.getDuration());

        if (mUIConfig != null) {
            mMp4Viewer.setScaleType(mUIConfig.mVideoScaleType);
        }
        // Playback always starts muted, and the icon is set to match, whatever the system volume
        // is.
        mMp4Viewer.setVolume(0, 0);
        mIsMuted = true;
        mMuteButton.setImageResource(R.drawable.brand_volume_off);
        /*
        Set callback listeners to mp4 Viewer
         */
        mMp4Viewer.setMp4StateListener(this);
        mMp4Viewer.setMp4ProgressListener(this);
        // Button text is set only when a click-through exists. An empty model text falls back to
        // the string resource, and the literal is kept only if reading the resource throws.
        if (haveClickThrough()) {
            String learnMoreTxt = mVastModel.getButtonTxt();
            if (TextUtils.isEmpty(learnMoreTxt)) {
                learnMoreTxt = "LEARN MORE";
                try {
                    learnMoreTxt = getContext().getString(R.string.brand_learn_more_text);
                } catch (Exception e) {

                }
            }
            mLearnMoreButton.setText(learnMoreTxt);
        }

        // The countdown starts at the full length; for example, a 30-second file shows "30s".
        mMaxCountDownValue = VastUtils.getVideoLengthInSeconds(filePath);
        mCountDownView.setText(String.format("%ds", mMaxCountDownValue));

        // A -1 threshold is replaced by the video's length in ms before the views are first laid out.
        if (mUIConfig.mReplayConfig.mWhenToShowMs == -1L) {
            // For example, a 30 s file gives 30000, so replay and learn-more can show only once
            // mCurrentPosition reaches 30000.
            mUIConfig.mReplayConfig.mWhenToShowMs = mMaxCountDownValue * 1000L;
        }

        if (mUIConfig.mLearnMoreConfig.mWhenToShowMs == -1L) {
            mUIConfig.mLearnMoreConfig.mWhenToShowMs = mMaxCountDownValue * 1000L;
        }

        // Sets the initial layout. Replay and learn-more are hidden; the rest become visible only
        // if their threshold is at most 0, since mCurrentPosition is still 0 here.
        updateView(mReplayLayout, mUIConfig.mReplayConfig, View.GONE);
        updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, View.GONE);
        updateView(mMuteButton, mUIConfig.mMuteConfig, View.VISIBLE);
        updateView(mProgressBar, mUIConfig.mProgressBarConfig, View.VISIBLE);
        updateView(mSponsoredView, mUIConfig.mSponsoredConfig, View.VISIBLE);
        updateView(mSkipLayout, mUIConfig.mSkipConfig, View.VISIBLE);
        updateView(mCountDownView, mUIConfig.mCountDownViewConfig, View.VISIBLE);

        // The thumbnail is extracted off the UI thread, and onPostExecute applies it to the cover
        // on the UI thread. A failure or a non-Bitmap result leaves the cover unchanged.
        BackgroundThread.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object ret = null;
                try {
                    ret = VastUtils.createVideoThumbnail(mVideoFile);
                } catch (Throwable t) {
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null && result instanceof Bitmap) {
                    mMp4ViewerCover.setBackground(new BitmapDrawable((Bitmap) result));
                }
            }
        });

        return true;
    }

    @Override
    public void onClick(View v) {
        // The external click listener hears every click first, including skip taps that are then
        // ignored.
        if (mOnViewClickedListener != null) {
            mOnViewClickedListener.onClick(v);
        }
        int id = v.getId();
        if (id == R.id.button_skip) {
            // Skipping is allowed if the ad enables it or the position has reached the full
            // length; for a 30 s video that means mCurrentPosition ≥ 30000.
            if (mBrandSplashAd.isSkipEnabled() || mCurrentPosition >= mMaxCountDownValue * 1000) {
                if (mListener != null) {
                    mListener.onSkip();
                }
                if (!mIsSkipReported) {
                    mVastAgent.reportEvent(VastAgent.ReportEvent.SKIP, mTotalLength,
                            mCurrentPosition);
                    mBrandSplashAd.doReport(Const.Event.BS_SKIP, 0, mCurrentPosition);
                    mIsSkipReported = true;
                }
                stopMp4();
            }
        } else if (id == R.id.brand_vc_button_learn_more) {
            handleGoThrough();
        } else if (id == R.id.brand_vc_button_mute_unmute) {
            // Mute toggling works only while playing; taps in other states change nothing.
            if (isPlaying()) {
                if (mIsMuted) {
                    unmute();
                } else {
                    mute();
                }
            }
        } else if (id == R.id.brand_vc_replay_button) {
            // Replay cancels any pending seek and resets the position to 0, so the progress filter
            // accepts a fresh start. It restarts the video and restores the initial controls. The
            // quartile and impression flags are not reset, so those callbacks do not repeat.
            removeCallbacks(seekRunnable);
            mCurrentPosition = 0;
            mMp4ViewerCover.setVisibility(GONE);
            mMp4ViewerShadow.setVisibility(GONE);
            startMp4();
            updateView(mReplayLayout, mUIConfig.mReplayConfig, View.GONE);
            updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, View.GONE);
            updateView(mMuteButton, mUIConfig.mMuteConfig, View.VISIBLE);
            if (mListener != null) {
                mListener.onReplay();
            }
        } else if (id == R.id.brand_vc_mp4_viewer) {
            handleGoThrough();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        stopMp4();
    }

    /**
     * @param totalLength   (ms).
     * @param currentPosition (ms).
     */
    private void reportProcess(int totalLength, int currentPosition) {
        if (totalLength <= 0 || currentPosition <= 0) {
            return;
        }
        float percent = percent(currentPosition, totalLength);
        if (percent >= 0.25 && percent < 0.5) {// 1/4  1/2
            mVastAgent.reportEvent(VastAgent.ReportEvent.FIRSTQUARTILE, totalLength, currentPosition);
            if (!firstQuartileReported) {
                firstQuartileReported = true;
                if (mListener != null) {
                    //0.25 = (25%)
                    mListener.onKeyPercentProgress(0.25f);
                }
            }
        } else if (percent >= 0.5 && percent < 0.75) { // 2/4  3/4
            mVastAgent.reportEvent(VastAgent.ReportEvent.MIDPOINT, totalLength, currentPosition);
            if (!midpointReported) {
                midpointReported = true;
                if (mListener != null) {
                    //0.5 = (50%)
                    mListener.onKeyPercentProgress(0.5f);
                }
            }
        } else if (percent >= 0.75 && percent <= 1.0) { // 3/4 4/4
            mVastAgent.reportEvent(VastAgent.ReportEvent.THIRDQUARTILE, totalLength, currentPosition);
            if (!thirdQuartileReported) {
                thirdQuartileReported = true;
                if (mListener != null) {
                    //0.75 = (75%)
                    mListener.onKeyPercentProgress(0.75f);
                }
            }
        }
    }

    /**
     * Accepts a position only if it starts at ≤500 ms from zero or does not go backwards. For
     * example, with 12000 saved, a tick of 0 is rejected, which keeps 12000 for seekRunnable. From
     * 0, a first tick of 800 is also rejected.
     */
    @Override
    public void onProgressInUiThread(int totalLength, int currentPosition) {
        //currentPosition would be updated as 0 after stopping
        Log.d(TAG, "onProgressInUiThread: totalLength = " + totalLength + "; currentPosition = " + currentPosition);
        mTotalLength = totalLength;
        if ((mCurrentPosition == 0 || currentPosition >= mCurrentPosition)
                && (mCurrentPosition != 0 || currentPosition <= 500)) {
            mCurrentPosition = currentPosition;

            reportProcess(totalLength, currentPosition);

            if (!mIsImpressionReported) {
                mIsImpressionReported = true;
                mVastAgent.reportEvent(VastAgent.ReportEvent.CREATE_VIEW, mTotalLength, 0L);
                mVastAgent.reportEvent(VastAgent.ReportEvent.FULL_SCREEN, mTotalLength, 0L);
                mVastAgent.reportShow(mTotalLength, 0);
            }
            // Linear tracking URLs are reported by progress only when the previous state is
            // playing or completed.
            if (mCurrentPlayerState == Mp4Player.STATE_PLAYING || mCurrentPlayerState == Mp4Player.STATE_COMPLETED) {
                mVastAgent.reportLinearTrackingUrlByProgress(totalLength,
                        currentPosition);
            }

            if (currentPosition != 0) {
                // Remaining seconds = max − whole elapsed seconds; for example, 30 − 12500/1000 =
                // 30 − 12 = 18, shown as "18s". At 0 or below, the last text stays.
                int remainingCountdownValue = mMaxCountDownValue - currentPosition / 1000;
                if (remainingCountdownValue > 0) {
                    mCountDownView.setText(String.format("%ds", remainingCountdownValue));
                    updateView(mCountDownView, mUIConfig.mCountDownViewConfig, View.VISIBLE);
                }

            }

            if (mTotalLength > 0) {
                // The bar's max is the total in ms, so progress is the raw position.
                mProgressBar.setMax(mTotalLength);
                mProgressBar.setProgress(currentPosition);
            }


        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged: visibility = " + visibility);
        // The first time the window is visible, it reports GET_VIEW, marks the model used and
        // fires onImpression.
        if (visibility == VISIBLE && firstVisible) {
            firstVisible = false;
            mBrandSplashAd.doReport(Const.Event.GET_VIEW, 0, 0L);
            if (mVastModel != null) {
                mVastModel.setIsUsed(true);
            }
            if (mListener != null) {
                mListener.onImpression();
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        long duration = 0;
        if (null != mVastModel) {
            duration = mVastModel.getDuration();
        }
        // Playback restarts if no progress has arrived yet or the position is below the model's
        // duration. Otherwise the video counts as finished and the end-state controls are restored
        // instead of replaying.
        if (mTotalLength == 0 || mCurrentPosition < duration) {
            startMp4();
        } else {
            if (mCurrentPosition > 0 && mCurrentPosition >= duration) {
                updateView(mReplayLayout, mUIConfig.mReplayConfig, VISIBLE);
                updateView(mMuteButton, mUIConfig.mMuteConfig, View.GONE);
                updateView(mSkipLayout, mUIConfig.mSkipConfig, View.GONE);

                if (haveClickThrough()) {
                    updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, VISIBLE);
                }
                updateView(mCountDownView, mUIConfig.mCountDownViewConfig, View.GONE);

                mMp4ViewerShadow.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onStateInUiThread(int state) {
        Log.d(TAG, "onStateInUiThread: state = " + state);
        // When playback starts at a non-zero position, it schedules the seek if the viewer's
        // target is playing, and otherwise marks a middle start.
        if (state == Mp4Player.STATE_PLAYING) {
            if (mCurrentPosition == 0) {
                isMiddleStartState = false;
            } else {
                if (mMp4Viewer.getTargetState() == Mp4Player.STATE_PLAYING) {
                    postDelayed(seekRunnable, 100);
                } else {
                    isMiddleStartState = true;
                }
            }
        }

        // PAUSE is reported only on a transition out of playing into one of the listed states. It
        // is skipped during a middle start, at position 0 or the exact end, and after the agent
        // has ended.
        if (mCurrentPlayerState == Mp4Player.STATE_PLAYING && !isMiddleStartState && (state == 8 ||
                state == 4 ||
                state == Mp4Player.STATE_ERROR ||
                state == Mp4Player.STATE_STOPPED)) {
            if (mTotalLength != mCurrentPosition
                    && mCurrentPosition > 0 && !mVastAgent.isEnd()) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.PAUSE, mTotalLength, mCurrentPosition);
            }
        }


        // Completion marks the agent ended, notifies the listener, and shows replay, the shadow
        // and, if there is a click-through, learn-more, while hiding mute, skip and the countdown.
        if (state == Mp4Player.STATE_COMPLETED) {
            mVastAgent.setIsEnd(true, mTotalLength, true);
            if (mListener != null) {
                mListener.onFinished();
            }

            updateView(mReplayLayout, mUIConfig.mReplayConfig, VISIBLE);
            updateView(mMuteButton, mUIConfig.mMuteConfig, View.GONE);
            updateView(mSkipLayout, mUIConfig.mSkipConfig, View.GONE);

            if (haveClickThrough()) {
                updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, VISIBLE);
            }
            updateView(mCountDownView, mUIConfig.mCountDownViewConfig, View.GONE);

            mMp4ViewerShadow.setVisibility(VISIBLE);
        }
        // Assigned last so the checks above see the previous state.
        mCurrentPlayerState = state;

    }


    public void setListener(VideoCardAd.BrandVideoCardAdListener listener) {
        mListener = listener;

    }

    @Override
    public void setOnViewClickListener(OnClickListener onClickListener) {
        mOnViewClickedListener = onClickListener;
    }

    @Override
    public void setVideoAspectRatio(float aspectRatio) {

    }

    private void startMp4() {
        Log.d(TAG, "startMp4: ");
        if (mMp4Viewer != null) {
            mMp4Viewer.start();
        }
    }

    private void stopMp4() {
        Log.d(TAG, "stopMp4: ");
        if (mMp4Viewer != null) {
            mMp4Viewer.stop();
        }
    }

    @Override
    public void unmute() {
        // When already unmuted, it only re-applies the system volume ratio with no report; the
        // volume listener relies on this path.
        if (!mIsMuted) {
            float volume = VastUtils.getSystemVolume(getContext()) / VastUtils.getStreamMaxVolume(getContext());
            mMp4Viewer.setVolume(volume, volume);
            return;
        }
        float volume = VastUtils.getSystemVolume(getContext()) / VastUtils.getStreamMaxVolume(getContext());
        mMp4Viewer.setVolume(volume, volume);
        // Stays muted when the system volume is 0. Only a real change to unmuted swaps the icon
        // and reports UNMUTE.
        mIsMuted = volume > 0 ? false : true;
        if (!mIsMuted) {
            mMuteButton.setImageResource(R.drawable.brand_volume_on);
            mVastAgent.reportEvent(VastAgent.ReportEvent.UNMUTE, mTotalLength, mCurrentPosition);
        }
    }

    /**
     * A config with mShouldShow false always hides the view. A VISIBLE request takes effect only
     * once mCurrentPosition ≥ mWhenToShowMs and otherwise leaves the visibility as it was; other
     * values apply at once. For example, with a threshold of 30000 and a position of 12000,
     * learn-more stays hidden.
     */
    private void updateView(View view, UIConfig.Config config, int visibility) {
        if (view == null || config == null) {
            return;
        }
        if (config.mShouldShow) {
            if (visibility == VISIBLE) {
                if (mCurrentPosition >= config.mWhenToShowMs) {
                    view.setVisibility(VISIBLE);
                }
            } else {
                view.setVisibility(visibility);
            }
            // The cast requires the view's layout params to be RelativeLayout.LayoutParams; any
            // other type throws here.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (lp != null) {
                // -1 keeps the margin from the layout
                lp.setMargins(
                        config.mMarginLeft == -1 ? lp.leftMargin :
                                config.mMarginLeft,
                        config.mMarginTop == -1 ? lp.topMargin :
                                config.mMarginTop,
                        config.mMarginRight == -1 ? lp.rightMargin :
                                config.mMarginRight,
                        config.mMarginBottom == -1 ? lp.bottomMargin :
                                config.mMarginBottom
                );
            }
        } else {
            view.setVisibility(GONE);
        }
    }
}
