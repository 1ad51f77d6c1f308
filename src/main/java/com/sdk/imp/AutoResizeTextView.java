/*
 * Shrinks a TextView's text so that it fits on one line of the offered width, down to a floor of
 * 16 dp. Each onMeasure measures the whole text with the view's paint and lowers the paint's size
 * by one dp per pass. It stops when the text width no longer exceeds the width spec's size, or
 * when the floor is reached. Only then does TextView do its normal measure, using the shrunk size.
 */
package com.sdk.imp;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sdk.utils.DeviceUtils;

public class AutoResizeTextView extends TextView {

    private static final String TAG = "AutoResizeTextView";
    // minimum text size in dp
    private float MIN_TEXT_SIZE = 16;


    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float getMinTextSize() {
        // Converts the dp floor to pixels; a density of 2 gives 32 px.
        float minTextSize = MIN_TEXT_SIZE * DeviceUtils.getScreenDensity(getContext());
        Log.d(TAG, "getMinTextSize: minTextSize = " + minTextSize);
        return minTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();

        float textSize = getTextSize();
        Log.d(TAG, "onMeasure: textSize = " + textSize);

        // Shrink the paint's text size one dp at a time until the text fits the width.
        while (textSize > getMinTextSize()) {
            TextPaint textPaint = getPaint();
            // The width in pixels of the full text laid out on a single line at the current paint
            // size.
            float textLength = textPaint.measureText(text, 0, text.length());
            Log.d(TAG, "onMeasure: textLength = " + textLength);
            Log.d(TAG, "onMeasure: textViewWidth = " + MeasureSpec.getSize(widthMeasureSpec));
            if (textLength > MeasureSpec.getSize(widthMeasureSpec)) {
                // The floor is checked before the subtraction, so the last step can land up to one
                // dp below it. For example, 33 px with a 32 px floor and density 2 ends at 31 px.
                textSize -= DeviceUtils.getScreenDensity(getContext());
                Log.d(TAG, "onMeasure: targetTextSize = " + textSize);
                // Only the paint changes here. TextView reads its text size from this paint, so
                // the next onMeasure starts from the shrunk size instead of the original.
                textPaint.setTextSize(textSize);
            } else {
                Log.d(TAG, "onMeasure: targetTextSize = " + textSize);
                break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
