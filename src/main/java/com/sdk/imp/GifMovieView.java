/*
 * Plays an animated GIF decoded into an android.graphics.Movie, or draws a fallback bitmap when
 * there is no movie. The movie comes either from a styled "gif" resource read during construction
 * or from a stream passed to build or setMovieResource, and the latter requests a new layout.
 * onMeasure derives the scale factors and drawn size, onLayout centres that size in the view, and
 * onDraw picks the frame from elapsed uptime and keeps scheduling redraws while unpaused and
 * visible. Touch, visibility and window-visibility callbacks share the mPaused and mVisible flags
 * that control this redraw loop.
 */
package com.sdk.imp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sdk.api.AdSdk;
import com.sdk.api.R;
import com.sdk.utils.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * GIF播放器
 */
public class GifMovieView extends View implements View.OnTouchListener {
    /**
     * Used in milliseconds when the movie reports a duration of 0, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Context mContext = null;

    private int mMovieResourceId;
    private Movie mMovie;
    /**
     * Uptime in milliseconds of the first animated frame; 0 means the animation has not started
     * yet.
     */
    private long mMovieStart;

    /**
     * Position within the movie in milliseconds, handed to Movie.setTime before each frame is
     * drawn.
     */
    private int mCurrentAnimationTime = 0;

    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    /**
     * Scale factors computed in onMeasure and applied to the canvas in drawMovieFrame.
     */
    private float mScaleW;
    private float mScaleH;
    /**
     * When nonzero, onMeasure replaces the height scale so the drawn height equals this ratio
     * times the width spec size.
     */
    private double heightWidthRatio;

    /**
     * While true, onDraw redraws the current frame but neither advances the time nor schedules
     * another draw.
     */
    private volatile boolean mPaused;
    private boolean mIsClickStop;
    /**
     * Follows view and window visibility; invalidateView schedules nothing while it is false,
     * which stops the animation loop.
     */
    private boolean mVisible = true;

    // 没有GIF时绘制的静态图片
    protected int mDefaultBitmapResID = 0;
    protected Bitmap mDefaultBitmap = null;

    /**
     * Target area for the fallback bitmap, set to the spec sizes in onMeasure when no movie is
     * loaded.
     */
    protected Rect mPicRect = new Rect(0, 0, 0, 0);
    protected Paint mPaint = null;


    private int mShowTimes;

    /**
     * Offsets that centre the scaled movie in the view, computed in onLayout from the measured
     * movie size.
     */
    private float mLeft;
    private float mTop;

    public GifMovieView(Context context) {
        this(context, null);
        mContext = context;

    }

    public GifMovieView(Context context, AttributeSet attrs) {
        // Passes the gifMoviewViewStyle theme attribute as the default style, so setViewAttributes
        // can resolve the gif and paused values from a theme.
        this(context, attrs, R.attr.gifMoviewViewStyle);
        mContext = context;

    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setViewAttributes(context, attrs, defStyle);
    }

    /**
     * The offsets are divided by the scale because canvas.scale multiplies them again. For
     * example, mLeft 40 with mScaleW 2 draws at 20 in scaled units, which lands at 40 pixels. save
     * and restore keep the scale from affecting later drawing.
     */
    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);

        // draw the gif in its original size or in desired size
        canvas.save();
        canvas.scale(mScaleW, mScaleH);
        mMovie.draw(canvas, mLeft / mScaleW, mTop / mScaleH);
        canvas.restore();
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes, or returns null for a null bitmap; PNG is
     * lossless, so the quality value of 90 has no effect.
     */
    private byte[] getByte(Bitmap bm) {
        byte[] byts = null;
        if (bm != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 90, os);
            byts = os.toByteArray();
        }
        return byts;
    }

    private void initPaint() {
        // 生成了一个抗锯齿的画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | 0x100 /* DEV_KERN_FLAG, gone from the SDK */);
        // 设置了画笔的颜色为白色
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Looks up View.postInvalidateOnAnimation by reflection and calls it on this view, which
     * schedules the next onDraw for the next animation frame. A reflection failure is only logged,
     * and the animation then stops advancing.
     */
    private void invalidateView() {
        if (mVisible) {
            try {
                Method method = View.class.getMethod("postInvalidateOnAnimation");
                try {
                    method.invoke(GifMovieView.this);
                } catch (IllegalArgumentException e) {
                    Log.e("stacktrace_tag", "stackerror:", e);
                } catch (IllegalAccessException e) {
                    Log.e("stacktrace_tag", "stackerror:", e);
                } catch (InvocationTargetException e) {
                    Log.e("stacktrace_tag", "stackerror:", e);
                }
            } catch (NoSuchMethodException e) {
                Log.e("stacktrace_tag", "stackerror:", e);
            }
        }
    }

    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        /**
         * 自定义属性
         */
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);

        // -1 means no gif attribute was given; mMovie then stays null until build or
        // setMovieResource supplies a stream.
        mMovieResourceId = array.getResourceId(R.styleable.GifMoviewView_gif, -1);
        mPaused = array.getBoolean(R.styleable.GifMoviewView_paused, false);

        array.recycle(); // 释放内存

        if (mMovieResourceId != -1) {
            InputStream is = getResources().openRawResource(mMovieResourceId);
            mMovie = Movie.decodeStream(is);
            StreamUtil.closeStream(is);
        }
    }

    /**
     * Loops by modulo. For example, with a duration of 800 ms and 2,000 ms since the first frame,
     * the frame time is 2000 % 800 = 400 ms.
     */
    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        // 如果第一帧，记录起始时间
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        // 取出动画的时长
        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }

        // 算出需要显示第几帧
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    /**
     * Passes no path and 0 times, which build turns into 3.
     */
    public boolean build(InputStream inStream) {
        return this.build(null, inStream, 0);
    }

    /**
     * 初始化数据
     *
     * @param fullPath 图片的路径全名
     * @param inStream 图片的数据流
     * @param times    循环播放的次数
     * @return 是否成功解码GIF
     */

    public boolean build(String fullPath,
                         InputStream inStream,
                         int times) {

        // Non-positive counts become 3. The path is not used, and the result only reports whether
        // setMovieResource decoded a movie.
        this.mShowTimes = times;
        if (times <= 0) {
            mShowTimes = 3;
        }

        return setMovieResource(inStream);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While unpaused, each draw advances the time, draws the frame and schedules the next
        // draw, forming the animation loop. A paused view draws the frame at mCurrentAnimationTime
        // and schedules nothing.
        if (null != mMovie) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        } else {
            // Decodes the fallback bitmap once, and only when a resource id was set, using the SDK
            // context's resources.
            if (this.mDefaultBitmap == null && mDefaultBitmapResID != 0) {
                mDefaultBitmap = BitmapFactory.decodeResource(AdSdk.getContext().getResources(), mDefaultBitmapResID);
            }

            if (mPaint == null) {
                this.initPaint();
            }

            if (mDefaultBitmap != null && mPaint != null) {
                canvas.drawBitmap(mDefaultBitmap, null, mPicRect, mPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the movie: for example, a view width of 500 and a measured movie width of 300
        // give mLeft = 100.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();

            // UNSPECIFIED keeps the movie's natural size; otherwise the spec size is used even in
            // AT_MOST mode, so the movie stretches to fill the bound. For example, a 200 px wide
            // movie with a 400 px spec gives mScaleW 2.
            int maximumWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                    movieWidth : MeasureSpec.getSize(widthMeasureSpec);
            int maximumHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                    movieHeight : MeasureSpec.getSize(heightMeasureSpec);

            mScaleW = (float) maximumWidth / (float) movieWidth;
            mScaleH = (float) maximumHeight / (float) movieHeight;
            // For example, a ratio of 0.5, a width spec of 600 and a movie height of 150 give
            // mScaleH = 0.5 * 600 / 150 = 2, so the drawn height is 300.
            if (heightWidthRatio != 0) {
                mScaleH = (float) (heightWidthRatio * MeasureSpec.getSize(widthMeasureSpec) / movieHeight);
            }

            mMeasuredMovieWidth = (int) (movieWidth * mScaleW);
            mMeasuredMovieHeight = (int) (movieHeight * mScaleH);
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            // With no movie, default measuring applies and the fallback rectangle takes the full
            // spec sizes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            mPicRect.set(0, 0, width, height);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a down event with click-stop enabled pauses the movie and resets it to time 0, so
        // later draws show the first frame. Returning false lets the view's own touch handling
        // still run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mIsClickStop) {
                mPaused = true;
                mCurrentAnimationTime = 0;
            }
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the redraw loop, because invalidateView is the only place the
        // loop schedules itself.
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    /**
     * Also makes this view its own touch listener, replacing any touch listener set earlier.
     */
    public void setClickStop(boolean clickStop) {
        mIsClickStop = clickStop;
        setOnTouchListener(this);

    }

    /**
     * Keeps only the first decoded movie. If a movie already exists, or the stream is null or
     * cannot be decoded, it returns false and changes nothing. requestLayout makes onMeasure
     * recompute the scale for the new movie.
     */
    public synchronized boolean setMovieResource(InputStream is) {
        if (mMovie == null) {
            if (is != null) {
                mMovie = Movie.decodeStream(is);
                if (mMovie != null) {
                    requestLayout();
                    return true;
                }
            }
        }
        return false;
    }

    public void setUseWidthStandard(double heightWidthRatio) {
        this.heightWidthRatio = heightWidthRatio;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
