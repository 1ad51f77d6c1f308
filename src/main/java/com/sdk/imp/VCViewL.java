/*
 * Plays a cached MP4 video ad in landscape inside a Mp4Viewer and runs the controls laid over it:
 * skip, countdown, mute, progress bar, learn-more and replay. It also forwards playback milestones
 * to a VastAgent tracker, to the VideoCardAd reporter and to an optional listener. build must
 * succeed before anything else, because the click, state and progress handlers read the agent,
 * model and ad it stores. The player callbacks onStateInUiThread and onProgressInUiThread keep
 * mCurrentPlayerState, mCurrentPosition and mTotalLength up to date, and the click handling,
 * onResume and the delayed seek all read these fields. When playback completes, or onResume finds
 * the position already at the model duration, the playing controls give way to the end controls:
 * replay, learn-more and a shadow over the video.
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
 * Registers itself with the viewer as state, progress and click listener, so every player event
 * and control tap arrives here.
 */
public class VCViewL extends VCViewBase implements Mp4Player.Mp4StateListener, View.OnClickListener, Mp4Player.Mp4ProgressListener {

    private final static String TAG = "VideoCardAd : " + VCViewL.class.getSimpleName();
    /**
     * Never null after construction; build may overwrite the -1 "unset" show times inside it.
     */
    private final UIConfig mUIConfig;

    private TextView mCountDownView;
    private TextView mLearnMoreButton;
    private RelativeLayout mReplayLayout;
    private ProgressBar mProgressBar;
    private TextView mSkipLayout;
    private TextView mSponsoredView;
    private ImageButton mMuteButton;
    /**
     * Both are in player milliseconds; mCurrentPosition only moves forward under the rules in
     * onProgressInUiThread and is reset to 0 on replay.
     */
    private int mTotalLength;
    private int mCurrentPosition;
    private View.OnClickListener mOnViewClickedListener;
    private boolean mIsMuted;
    private AspectRatioRelativeLayout mMp4ViewerContainer;
    private Mp4Viewer mMp4Viewer;
    private VideoCardAd mBrandSplashAd;
    private boolean mIsImpressionReported;
    private VideoCardAd.BrandVideoCardAdListener mListener;
    private boolean mIsSkipReported;
    private Ad mAd;
    /**
     * Holds the previous player state until the end of onStateInUiThread, so that method can
     * compare the old state with the new one.
     */
    private int mCurrentPlayerState;
    private VastModel mVastModel;
    private String mPosId;
    private String mVideoFile;
    private View mMp4ViewerCover;
    private View mMp4ViewerShadow;
    /**
     * Video length in whole seconds. It drives the countdown text and, multiplied by 1000, the
     * point from which a disabled skip is accepted.
     */
    private int mMaxCountDownValue = 0;
    /**
     * Posted 100 ms after playback resumes at a nonzero position. If still playing, it reports
     * RESUME and seeks back to the last accepted position, so the video continues where it stopped
     * instead of where the player restarted.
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
    private VastAgent mVastAgent;
    /**
     * Set when playback restarts mid-video but the viewer is not targeting playing; while set,
     * leaving the playing state reports no PAUSE.
     */
    private boolean isMiddleStartState; //中间状态开始播放
    /**
     * These flags make each quartile listener callback fire once, although VastAgent.reportEvent
     * is called on every progress tick inside the band.
     */
    private boolean firstQuartileReported = false;
    private boolean midpointReported = false;
    private boolean thirdQuartileReported = false;
    private boolean firstVisible = true;

    public VCViewL(final Context context, UIConfig uiConfig) {
        super(context);

        // A null config falls back to a default UIConfig, so later code never checks mUIConfig for
        // null.
        if (uiConfig != null) {
            mUIConfig = uiConfig;
        } else {
            mUIConfig = new UIConfig();
        }

        init(context);
    }

    /**
     * Does nothing without a click-through URL. Otherwise it passes the URL to the listener, opens
     * the target unless the client handles it, reports click tracking and CLICKED at the current
     * position, and then stops playback.
     */
    private void handleGoThrough() {
        if (!haveClickThrough()) {
            return;
        }

        if (mVastAgent != null) {
            if (mListener != null) {
                mListener.onLearnMore(mVastModel.getClickThrough());
            }
            if (!mBrandSplashAd.isClientHandleClickThrough()) {
                mVastAgent.goTargetUrl(getContext());
            }
            mVastAgent.reportEvent(VastAgent.ReportEvent.CLICK_TRACKING, mTotalLength, mCurrentPosition);

            mBrandSplashAd.doReport(Const.Event.CLICKED, 0, mCurrentPosition);
        }

        mAd.getMtType();
        stopMp4();
    }

    private boolean haveClickThrough() {
        return !TextUtils.isEmpty(mVastModel.getClickThrough());
    }

    private void init(Context context) {
        // inflate attaches the layout to this view and returns it, so the listener consumes every
        // touch that reaches the card itself and none falls through to views behind it.
        LayoutInflater.from(context).inflate(R.layout.brand_vc_video_landscape, this).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        mMp4ViewerContainer = (AspectRatioRelativeLayout) findViewById(R.id.brand_vc_mp4_viewer_container);

        // All tappable controls share onClick, which tells them apart by view id.
        findViewById(R.id.brand_vc_replay_button).setOnClickListener(this);
        mLearnMoreButton.setOnClickListener(this);
        mMuteButton.setOnClickListener(this);
        mSkipLayout.setOnClickListener(this);
        mMp4Viewer.setOnClickListener(this);

        mMp4Viewer.setOnSystemVolumeChangedListener(new Mp4Viewer.OnSystemVolumeChangedListener() {
            @Override
            public void onVolumeChanged() {
                // The ratio of system volume to stream maximum decides the state: zero mutes,
                // anything else unmutes.
                float volume = VastUtils.getSystemVolume(getContext()) / VastUtils.getStreamMaxVolume(getContext());
                if (volume == 0) {
                    mute();
                } else {
                    unmute();
                }
            }
        });

        // Playback errors are reported with the MediaPlayer "what" code; returning false marks the
        // error as not handled by this listener.
        mMp4Viewer.setMp4ErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mBrandSplashAd != null) {
                    mBrandSplashAd.doReport(Const.Event.BS_PLAYBACK_ERROR, what, 0);
                }
                return false;
            }
        });
    }

    // 3: 播放中
    private boolean isPlaying() {
        return mCurrentPlayerState == Mp4Player.STATE_PLAYING;
    }

    /**
     * Float math avoids integer truncation, and the two divisions by 1000 cancel out: 5000 of
     * 20000 gives 0.25.
     */
    private float percent(int num, int total) {
        return ((num * 1.0f) / 1000f) / ((total * 1.0f) / 1000f);
    }

    // 每个阶段的关键进度回调只触发一次
    private void reportProcess(int total, int position) {
        // Non-positive values are skipped. The bands are [0.25, 0.5), [0.5, 0.75) and [0.75, 1.0];
        // for example 12000 of 20000 is 0.6, which falls in MIDPOINT. Anything below 0.25 or above
        // 1.0 reports nothing.
        if (total > 0 && position > 0) {
            float percent = percent(position, total);

            if (percent >= 0.25f && percent < 0.5f) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.FIRSTQUARTILE, total, position);
                if (!firstQuartileReported) {
                    firstQuartileReported = true;
                    if (mListener != null) {
                        mListener.onKeyPercentProgress(0.25f);
                    }
                }
            } else if (percent >= 0.5f && percent < 0.75f) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.MIDPOINT, total, position);
                if (!midpointReported) {
                    midpointReported = true;
                    if (mListener != null) {
                        mListener.onKeyPercentProgress(0.5f);
                    }
                }
            } else if (percent >= 0.75f && percent <= 1.0f) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.THIRDQUARTILE, total, position);
                if (!thirdQuartileReported) {
                    thirdQuartileReported = true;
                    if (mListener != null) {
                        mListener.onKeyPercentProgress(0.75f);
                    }
                }
            }
        }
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

    /**
     * A config with mShouldShow off always hides the view. A requested VISIBLE is applied only
     * once mCurrentPosition reaches mWhenToShowMs; before that the current visibility is left
     * unchanged. Any other requested visibility is applied at once. A margin of -1 keeps the
     * layout's existing margin, and the cast assumes RelativeLayout params.
     */
    private void updateView(View view, UIConfig.Config config, int originVisibility) {
        if (view == null || config == null)
            return;

        if (config.mShouldShow) {
            if (originVisibility == VISIBLE) {
                // With the default set in build, learn-more for a 15 s video appears only from
                // 15000 ms.
                if (mCurrentPosition >= config.mWhenToShowMs) {
                    view.setVisibility(VISIBLE);
                }
            } else {
                view.setVisibility(originVisibility);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                int left = (config.mMarginLeft != -1) ? config.mMarginLeft : layoutParams.leftMargin;
                int top = (config.mMarginTop != -1) ? config.mMarginTop : layoutParams.topMargin;
                int right = (config.mMarginRight != -1) ? config.mMarginRight : layoutParams.rightMargin;
                int bottom = (config.mMarginBottom != -1) ? config.mMarginBottom : layoutParams.bottomMargin;

                layoutParams.setMargins(left, top, right, bottom);
            }
        } else {
            view.setVisibility(GONE);
        }
    }

    /**
     * Returns false if ad, locateTable or vastModel is null, if the file mapped from ad.getHtml()
     * is missing, or if the viewer rejects the path. The ad, model and agent fields are already
     * assigned when the file checks run.
     */
    public boolean build(final VideoCardAd brandSplashAd, String posId, Ad ad, HashMap<String, String> locateTable, VastModel vastModel, String lockPkg) {
        if (ad == null || locateTable == null || vastModel == null)
            return false;

        mBrandSplashAd = brandSplashAd;
        mAd = ad;
        mPosId = posId;
        mVastModel = vastModel;
        mVastAgent = new VastAgent(mVastModel);
        mVastAgent.setLockPkg(lockPkg);
        String videoFile = locateTable.get(ad.getHtml());
        if (!FileUtil.isFileExist(videoFile))
            return false;
        boolean resetVideo = mMp4Viewer.setVideoPath(videoFile);
        if (!resetVideo)
            return false;
        mVideoFile = videoFile;
        mMp4Viewer.setSupportAudio(true);
        mMp4Viewer.setDuration((int) mVastModel.getDuration());
        // Playback starts silent, and the flag and icon are set to match, so the first mute tap
        // unmutes.
        mMp4Viewer.setVolume(0, 0);
        mIsMuted = true;
        mMuteButton.setImageResource(R.drawable.brand_volume_off);
        mMp4Viewer.setMp4StateListener(this);
        mMp4Viewer.setMp4ProgressListener(this);

        // The label is set only when there is a click-through. It falls back to the string
        // resource, and to the literal if that lookup throws.
        if (haveClickThrough()) {
            String buttonText = mVastModel.getButtonTxt();
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = "LEARN MORE";
                try {
                    buttonText = getContext().getString(R.string.brand_learn_more_text);
                } catch (Exception ignore) {
                }
            }
            mLearnMoreButton.setText(buttonText);
        }

        // The countdown starts at the full length, for example "15s".
        int seconds = VastUtils.getVideoLengthInSeconds(videoFile);
        mMaxCountDownValue = seconds;
        mCountDownView.setText(String.format("%ds", seconds));

        // 非播放状态下，UI default config
        if (mUIConfig.mReplayConfig.mWhenToShowMs == -1) {
            mUIConfig.mReplayConfig.mWhenToShowMs = seconds * 1000L;
        }

        if (mUIConfig.mLearnMoreConfig.mWhenToShowMs == -1) {
            mUIConfig.mLearnMoreConfig.mWhenToShowMs = seconds * 1000L;
        }

        // Replay and learn-more are requested GONE, and the rest VISIBLE subject to their config
        // and show time at position 0.
        updateView(mReplayLayout, mUIConfig.mReplayConfig, GONE);
        updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, GONE);
        updateView(mMuteButton, mUIConfig.mMuteConfig, VISIBLE);
        updateView(mProgressBar, mUIConfig.mProgressBarConfig, VISIBLE);
        updateView(mSponsoredView, mUIConfig.mSponsoredConfig, VISIBLE);
        updateView(mSkipLayout, mUIConfig.mSkipConfig, VISIBLE);
        updateView(mCountDownView, mUIConfig.mCountDownViewConfig, VISIBLE);

        // The thumbnail is built off the UI thread; any failure yields null and leaves the cover
        // unchanged. onPostExecute runs on the UI thread and sets the cover, which replay hides.
        BackgroundThread.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... args) {
                try {
                    return VastUtils.createVideoThumbnail(mVideoFile);
                } catch (Throwable ignore) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    if (result instanceof Bitmap) {
                        mMp4ViewerCover.setBackground(new BitmapDrawable((Bitmap) result));
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        // do nothing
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
        // Repeated calls do nothing, so MUTE is reported only on an actual change.
        if (mIsMuted)
            return;

        mMp4Viewer.setVolume(0, 0);
        mIsMuted = true;
        mMuteButton.setImageResource(R.drawable.brand_volume_off);
        mVastAgent.reportEvent(VastAgent.ReportEvent.MUTE, mTotalLength, mCurrentPosition);
    }

    @Override
    public void onClick(View v) {
        // The external listener sees every click, including ones the checks below then ignore.
        if (mOnViewClickedListener != null) {
            mOnViewClickedListener.onClick(v);
        }

        int id = v.getId();
        if (id == R.id.button_skip) {
            // With skip disabled, taps are ignored until the position reaches the countdown
            // length, for example 15000 ms for 15 s. onSkip fires on each accepted tap, but SKIP
            // is reported only once.
            if (!mBrandSplashAd.isSkipEnabled() && mCurrentPosition < mMaxCountDownValue * 1000) {
                return;
            }
            if (mListener != null) {
                mListener.onSkip();
            }
            if (!mIsSkipReported) {
                mVastAgent.reportEvent(VastAgent.ReportEvent.SKIP, mTotalLength, mCurrentPosition);
                mBrandSplashAd.doReport(Const.Event.BS_SKIP, 0, mCurrentPosition);
                mIsSkipReported = true;
            }
            stopMp4();
        } else if (id == R.id.brand_vc_button_learn_more) {
            handleGoThrough();
        } else if (id == R.id.brand_vc_button_mute_unmute) {
            // Mute toggling works only while the player is in the playing state.
            if (!isPlaying())
                return;

            if (mIsMuted) {
                unmute();
            } else {
                mute();
            }
        } else if (id == R.id.brand_vc_replay_button) {
            // A pending seek is cancelled so it cannot jump back to the old position. The position
            // is reset to 0 so the new start passes the progress filter and the state handler
            // treats it as a normal start.
            removeCallbacks(seekRunnable);
            mCurrentPosition = 0;
            mMp4ViewerCover.setVisibility(GONE);
            mMp4ViewerShadow.setVisibility(GONE);
            startMp4();
            updateView(mReplayLayout, mUIConfig.mReplayConfig, GONE);
            updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, GONE);
            updateView(mMuteButton, mUIConfig.mMuteConfig, VISIBLE);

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

    @Override
    public void onProgressInUiThread(int totalLength, int currentPosition) {
        Log.d(TAG, "onProgressInUiThread: totalLength = " + totalLength + "; currentPosition = " + currentPosition);
        mTotalLength = totalLength;
        // Combined, the two checks mean that from 0 only a sample of at most 500 ms is accepted,
        // and after that only samples that do not go backwards. For example, from 0 a sample of
        // 800 is rejected, 300 is accepted, and then 800 is accepted. mTotalLength is updated
        // whatever the result.
        if (mCurrentPosition == 0 || currentPosition >= mCurrentPosition) {
            if (mCurrentPosition != 0 || currentPosition <= 500) {
                mCurrentPosition = currentPosition;
                reportProcess(mTotalLength, mCurrentPosition);
                // The impression (CREATE_VIEW and show) is reported once, on the first accepted
                // sample, always at position 0.
                if (!mIsImpressionReported) {
                    mIsImpressionReported = true;
                    mVastAgent.reportEvent(VastAgent.ReportEvent.CREATE_VIEW, mTotalLength, 0);
                    mVastAgent.reportShow(mTotalLength, 0);
                }
                // Linear tracking is reported only when the last known state is playing or
                // completed.
                if (mCurrentPlayerState == Mp4Player.STATE_PLAYING || mCurrentPlayerState == Mp4Player.STATE_COMPLETED) {
                    mVastAgent.reportLinearTrackingUrlByProgress(mTotalLength, mCurrentPosition);
                }
                if (currentPosition != 0) {
                    // For example, a 15 s video at 4200 ms gives 15 - 4 = 11, shown as "11s". When
                    // no time remains, the text is left as it was.
                    int seconds = mMaxCountDownValue - (currentPosition / 1000);
                    if (seconds > 0) {
                        mCountDownView.setText(String.format("%ds", seconds));
                        updateView(mCountDownView, mUIConfig.mCountDownViewConfig, VISIBLE);
                    }
                }

                // progress bar
                if (mTotalLength > 0) {
                    // The bar's maximum is the player's total length, so the progress is the raw
                    // millisecond position.
                    mProgressBar.setMax(mTotalLength);
                    mProgressBar.setProgress(currentPosition);
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        long duration = 0;
        if (mVastModel != null) {
            duration = mVastModel.getDuration();
        }
        // If the position has reached the model duration, the video counts as finished and the end
        // controls are shown instead of restarting playback.
        if (mTotalLength != 0 && mCurrentPosition >= duration) {
            if (mCurrentPosition > 0 && mCurrentPosition >= duration) { // finished, show replay
                updateView(mReplayLayout, mUIConfig.mReplayConfig, VISIBLE);
                updateView(mMuteButton, mUIConfig.mMuteConfig, GONE);
                updateView(mSkipLayout, mUIConfig.mSkipConfig, GONE);
                if (haveClickThrough()) {
                    updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, VISIBLE);
                }
                updateView(mCountDownView, mUIConfig.mCountDownViewConfig, GONE);
                mMp4ViewerShadow.setVisibility(VISIBLE);
            }
            return;
        }
        startMp4();
    }

    @Override
    public void onStateInUiThread(final int state) {
        Log.d(TAG, "onStateInUiThread: state = " + state);
        // A playing state at a nonzero position means a resume. If the viewer targets playing, the
        // seek back is scheduled; otherwise the middle-start flag waits for a later state.
        if (state == Mp4Player.STATE_PLAYING) {
            if (mCurrentPosition == 0) {//正常播放
                isMiddleStartState = false;
            } else {
                if (mMp4Viewer.getTargetState() == Mp4Player.STATE_PLAYING) {
                    postDelayed(seekRunnable, 100);
                } else {
                    isMiddleStartState = true;//中间开始,等待具体状态调整
                }
            }
        }
        // Leaving the playing state for one of the listed states reports PAUSE, unless the move is
        // a middle start, the position is at the end or 0, or the agent has already ended.
        switch (mCurrentPlayerState) {
            case Mp4Player.STATE_PLAYING:
                if (!isMiddleStartState) {
                    switch (state) {
                        case 8:
                        case 4:
                        case Mp4Player.STATE_ERROR:
                        case Mp4Player.STATE_STOPPED:
                            if (mTotalLength != mCurrentPosition && mCurrentPosition > 0 && !mVastAgent.isEnd()) {
                                mVastAgent.reportEvent(VastAgent.ReportEvent.PAUSE, mTotalLength, mCurrentPosition);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Completion marks the agent ended, which blocks later PAUSE reports, notifies the
        // listener and swaps in the end controls.
        if (state == Mp4Player.STATE_COMPLETED) {
            mVastAgent.setIsEnd(true, mTotalLength, true);
            if (mListener != null) {
                mListener.onFinished();
            }

            updateView(mReplayLayout, mUIConfig.mReplayConfig, VISIBLE);
            updateView(mMuteButton, mUIConfig.mMuteConfig, GONE);
            updateView(mSkipLayout, mUIConfig.mSkipConfig, GONE);
            if (haveClickThrough()) {
                updateView(mLearnMoreButton, mUIConfig.mLearnMoreConfig, VISIBLE);
            }
            updateView(mCountDownView, mUIConfig.mCountDownViewConfig, GONE);
            mMp4ViewerShadow.setVisibility(VISIBLE);
        }
        // Stored last so the switch above could compare against the previous state.
        mCurrentPlayerState = state;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged: visibility = " + visibility);
        // Only the first time the card becomes visible reports GET_VIEW, marks the model used and
        // calls onImpression.
        if (visibility == View.VISIBLE) {
            if (firstVisible) {
                firstVisible = false;
                //当广告第一次来到用户可视区域内时，上报显示事件并回调用户onImpression方法
                mBrandSplashAd.doReport(Const.Event.GET_VIEW, 0, 0);
                if (mVastModel != null) {
                    mVastModel.setIsUsed(true);
                }
                if (mListener != null) {
                    mListener.onImpression();
                }
            }
        }
        // The aspect ratio is re-applied on every window visibility change, including when the
        // window is hidden.
        setVideoAspectRatio(mBrandSplashAd.getVideoAspectRatio());
    }

    public void setListener(VideoCardAd.BrandVideoCardAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnViewClickListener(View.OnClickListener clickListener) {
        mOnViewClickedListener = clickListener;
    }

    @Override
    public void setVideoAspectRatio(float ratio) {
        mMp4ViewerContainer.setAspectRatio(ratio);
    }

    @Override
    public void unmute() {
        // When already unmuted, this only re-syncs the volume to the system ratio, as the volume
        // listener needs, without reporting.
        if (!mIsMuted) {
            float volume = VastUtils.getSystemVolume(getContext()) / VastUtils.getStreamMaxVolume(getContext());
            mMp4Viewer.setVolume(volume, volume);
            return;
        }
        float volume = VastUtils.getSystemVolume(getContext()) / VastUtils.getStreamMaxVolume(getContext());
        mMp4Viewer.setVolume(volume, volume);
        // With system volume at zero the view stays muted, so the icon change and UNMUTE report
        // happen only for a volume above 0.
        mIsMuted = (volume > 0) ? false : true;

        if (!mIsMuted) {
            mMuteButton.setImageResource(R.drawable.brand_volume_on);
            mVastAgent.reportEvent(VastAgent.ReportEvent.UNMUTE, mTotalLength, mCurrentPosition);
        }
    }
}
