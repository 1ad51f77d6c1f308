/*
 * An ImageView that, once given a GIF stream, draws the decoded Movie frame for the time since its
 * first draw. The frame is scaled evenly to fit the view, and the view keeps redrawing itself.
 * setGifImage decodes the stream and resets the start time. onDraw falls back to normal ImageView
 * drawing when no usable movie is set.
 */
package com.sdk.imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * An ImageView that also plays a GIF, scaled to fit.
 */
public class GifImageView extends ImageView {
    private Movie mMovie;
    private long mStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(InputStream in) {
        mMovie = Movie.decodeStream(new BufferedInputStream(in));
        mStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        int duration = mMovie.duration();
        // The frame loops as elapsed time modulo duration: a 1000 ms GIF at 2500 ms elapsed shows
        // its 500 ms frame. A zero duration always shows frame 0.
        mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
        float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        canvas.save();
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating from inside onDraw schedules the next frame, so the animation keeps running
        // while the view is drawn.
        invalidate();
    }
}
