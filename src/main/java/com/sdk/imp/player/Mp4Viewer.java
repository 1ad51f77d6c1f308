/*
 * Hosts an Mp4Player in a TextureView and forwards playback calls and listeners to it. When the
 * view's SurfaceTexture becomes available, a Surface is made from it and handed to the player;
 * when the texture is destroyed, the Surface is taken back and released. updateTransform() sets a
 * centre-based transform matrix and is rerun whenever the video size, the texture size or the
 * scale type changes. While the view is attached to a window, a receiver for the system volume
 * broadcast is registered and it calls the volume listener.
 */
package com.sdk.imp.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import com.sdk.api.VideoCardAd;

/**
 * The view a video card plays its video in (an Mp4Player draws into it), scaled to fit inside or
 * to fill and crop (setScaleType). While on screen it tells its listener when the system's volume
 * changes.
 */
public class Mp4Viewer extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * The broadcast action the system sends when a stream's volume changes.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public interface OnSystemVolumeChangedListener {
        void onVolumeChanged();
    }

    /**
     * Owned by this view; every playback call below goes straight to it.
     */
    private final Mp4Player mPlayer = new Mp4Player();
    private Surface mSurface;
    private int mScaleType;
    /**
     * Zero until the player first reports a size; updateTransform() does nothing while either
     * dimension is zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private OnSystemVolumeChangedListener mVolumeListener;
    private final BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVolumeListener != null) {
                mVolumeListener.onVolumeChanged();
            }
        }
    };

    public Mp4Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        // Set in the constructor, before any setVideoPath(), so every player that Mp4Player opens
        // reports its size to this view.
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    public boolean setVideoPath(String path) {
        return mPlayer.setDataSource(path);
    }

    public void start() {
        mPlayer.start();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void seekTo(int positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public int getTargetState() {
        return mPlayer.getTargetState();
    }

    public void setDuration(int durationMs) {
        mPlayer.setDuration(durationMs);
    }

    public void setSupportAudio(boolean supportAudio) {
        mPlayer.setSupportAudio(supportAudio);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void setMp4StateListener(Mp4Player.Mp4StateListener listener) {
        mPlayer.setStateListener(listener);
    }

    public void setMp4ProgressListener(Mp4Player.Mp4ProgressListener listener) {
        mPlayer.setProgressListener(listener);
    }

    public void setMp4ErrorListener(MediaPlayer.OnErrorListener listener) {
        mPlayer.setErrorListener(listener);
    }

    public void setOnSystemVolumeChangedListener(OnSystemVolumeChangedListener listener) {
        mVolumeListener = listener;
    }

    /**
     * VideoCardAd.SCALE_CENTER_CROP fills the view; anything else fits the video inside it.
     */
    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    /**
     * A TextureView stretches its content to fill the view, so the matrix scales each axis back,
     * about the centre, to the chosen fit. Example: a 1080x1920 view showing 1920x1080 video gives
     * scaleX 0.5625 and scaleY 1.778. Fit uses 0.5625, for a matrix of (1.0, 0.316) and a centred
     * 1080x607 picture. Crop uses 1.778, for (3.16, 1.0), so a picture 3413 px wide is cut to the
     * view's 1080.
     */
    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        if (mVideoWidth == 0 || mVideoHeight == 0 || width == 0 || height == 0) {
            return;
        }
        float scaleX = (float) width / mVideoWidth;
        float scaleY = (float) height / mVideoHeight;
        float scale = mScaleType == VideoCardAd.SCALE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(mVideoWidth * scale / width, mVideoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        updateTransform();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so volume callbacks arrive only while
        // the view is in a window.
        ContextCompat.registerReceiver(getContext(), mVolumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(mVolumeReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Mp4Player keeps this Surface, so a player reopened after stop() draws into it too.
        mSurface = new Surface(texture);
        mPlayer.setSurface(mSurface);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the Surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        mPlayer.setSurface(null);
        mSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
