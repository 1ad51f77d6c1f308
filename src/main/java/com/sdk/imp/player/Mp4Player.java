/*
 * Plays one file with a MediaPlayer that is opened, prepared and released here. setDataSource()
 * throws away any earlier player and calls open(), which reports PREPARING and prepares
 * asynchronously. start() only records that playback is wanted; onPrepared() starts playing once
 * the player is ready. While state is PLAYING, a runnable on the main-looper handler reports
 * progress and reposts itself. stop() and errors cancel that runnable, and the stored path lets
 * start() reopen the file after stop(). State listeners are called synchronously from whichever of
 * these methods changes the state.
 */
package com.sdk.imp.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays one video file with android.media.MediaPlayer, made and used on the UI thread. Its
 * listeners hear each state it reaches and, while it plays, the progress every
 * PROGRESS_INTERVAL_MS and once more at the end. stop() releases the player: a later start()
 * plays from the beginning.
 */
public class Mp4Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_ERROR = 7;
    /**
     * At 200 ms, a playing video gets about five progress reports a second.
     */
    private static final int PROGRESS_INTERVAL_MS = 200;

    public interface Mp4StateListener {
        void onStateInUiThread(int state);
    }

    public interface Mp4ProgressListener {
        void onProgressInUiThread(int totalLength, int currentPosition);
    }

    /**
     * Bound to the main looper, so progress ticks always run on the UI thread, and release() can
     * cancel them with removeCallbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    /**
     * True from onPrepared() until release() or onError(); start() and seekTo() only touch the
     * player while it is true.
     */
    private boolean mPrepared;
    private String mPath;
    private Surface mSurface;
    private int mState = STATE_IDLE;
    /**
     * The state callers asked for, as opposed to mState, the last one reported: start() sets
     * PLAYING, stop() sets STOPPED and completion sets COMPLETED. onPrepared() plays only when it
     * is PLAYING, so a start() made while preparing takes effect later.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Fallback total for progress, used whenever the player's own getDuration() is not positive.
     */
    private int mDuration;
    private boolean mSupportAudio = true;
    /**
     * The volumes are kept here so that each new player made by open() gets them again.
     */
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private Mp4StateListener mStateListener;
    private Mp4ProgressListener mProgressListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnVideoSizeChangedListener mSizeListener;
    /**
     * Reposts itself only while state is PLAYING, so any state change (completion, error, stop)
     * ends the chain after at most one more run.
     */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PLAYING) {
                notifyProgress(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * Opens path and prepares it; false when the player can't read it.
     */
    public boolean setDataSource(String path) {
        // The old player and any pending progress tick go first, so they can't report against the
        // new source.
        release();
        mPath = path;
        return open();
    }

    /**
     * Returns false and leaves mPlayer null when the source can't be set; the half-made player is
     * released. The listeners, surface and volume are attached before prepareAsync(), so
     * onPrepared() can't arrive before they are in place.
     */
    private boolean open() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mPath);
        } catch (IOException | RuntimeException e) {
            player.release();
            return false;
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // The size listener is read only here, so changing it later affects only the next player
        // opened.
        player.setOnVideoSizeChangedListener(mSizeListener);
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        mPlayer = player;
        // Must come after mPlayer is assigned, because applyVolume() does nothing while mPlayer is
        // null.
        applyVolume();
        setState(STATE_PREPARING);
        player.prepareAsync();
        return true;
    }

    /**
     * Reports no state; each caller sets the state itself where it needs one.
     */
    private void release() {
        mHandler.removeCallbacks(mProgressTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * Three cases: with no player but a known path, the file is reopened and plays from the start
     * once prepared; with a prepared player that isn't playing, it plays now; while still
     * preparing, only the target state changes and onPrepared() does the rest.
     */
    public void start() {
        mTargetState = STATE_PLAYING;
        if (mPlayer == null) {
            if (mPath != null) {
                open();
            }
        } else if (mPrepared && mState != STATE_PLAYING) {
            play();
        }
    }

    private void play() {
        mPlayer.start();
        setState(STATE_PLAYING);
        // Posting the tick, rather than running it, makes the first progress report arrive on the
        // next turn of the UI loop and start the 200 ms chain.
        mHandler.post(mProgressTick);
    }

    /**
     * The target becomes STOPPED even with no player, but STOPPED is reported only when a player
     * was actually released.
     */
    public void stop() {
        mTargetState = STATE_STOPPED;
        if (mPlayer != null) {
            release();
            setState(STATE_STOPPED);
        }
    }

    public void seekTo(int positionMs) {
        // Ignored before preparation finishes, after stop() and after an error.
        if (mPrepared) {
            mPlayer.seekTo(positionMs);
        }
    }

    public int getTargetState() {
        return mTargetState;
    }

    /**
     * The video's length in ms as the ad gives it, used while the file's own is unknown.
     */
    public void setDuration(int durationMs) {
        mDuration = durationMs;
    }

    /**
     * Without audio the video plays silent whatever the volume.
     */
    public void setSupportAudio(boolean supportAudio) {
        mSupportAudio = supportAudio;
        applyVolume();
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        applyVolume();
    }

    /**
     * With audio off both channels get 0. For example, stored volumes 0.8/0.8 give (0, 0), and
     * switching audio back on restores 0.8/0.8, because the stored values are never overwritten
     * here.
     */
    private void applyVolume() {
        if (mPlayer != null) {
            mPlayer.setVolume(mSupportAudio ? mLeftVolume : 0, mSupportAudio ? mRightVolume : 0);
        }
    }

    /**
     * Kept so open() can attach it to later players; null detaches the current one.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void setStateListener(Mp4StateListener listener) {
        mStateListener = listener;
    }

    public void setProgressListener(Mp4ProgressListener listener) {
        mProgressListener = listener;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mSizeListener = listener;
    }

    private void setState(int state) {
        mState = state;
        if (mStateListener != null) {
            mStateListener.onStateInUiThread(state);
        }
    }

    /**
     * Example: a player that returns -1 for getDuration(), with setDuration(15000), gives a total
     * of 15000 ms.
     */
    private void notifyProgress(int position) {
        if (mProgressListener != null) {
            int total = mPlayer.getDuration() > 0 ? mPlayer.getDuration() : mDuration;
            mProgressListener.onProgressInUiThread(total, position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mTargetState == STATE_PLAYING) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgressTick);
        if (mState == STATE_PLAYING) {
            // Reports position equal to the total, e.g. 15000 of 15000, so listeners see a
            // finished bar; this is skipped when playback never reached PLAYING.
            notifyProgress(mPlayer.getDuration() > 0 ? mPlayer.getDuration() : mDuration);
        }
        mTargetState = STATE_COMPLETED;
        setState(STATE_COMPLETED);
    }

    /**
     * The error listener's answer is the player's: unhandled, the player goes on to complete. The
     * video doesn't start again until it is opened anew (after stop()).
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stops progress and clears mPrepared, so seekTo() and start() leave this player alone
        // from now on.
        mHandler.removeCallbacks(mProgressTick);
        mPrepared = false;
        boolean handled = mErrorListener != null && mErrorListener.onError(mp, what, extra);
        setState(STATE_ERROR);
        return handled;
    }
}
