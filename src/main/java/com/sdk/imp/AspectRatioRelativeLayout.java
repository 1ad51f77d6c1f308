/*
 * Keeps a RelativeLayout at a set width-to-height ratio, 16:9 by default. onMeasure first measures
 * normally. If the measured ratio is off from the target by more than one percent, it uses the
 * measure-spec modes to pick which side to recompute, then measures again with both sides exact.
 * setAspectRatio stores a new ratio and asks for a new layout only when the value changes.
 */
package com.sdk.imp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AspectRatioRelativeLayout extends RelativeLayout {

    /**
     * Ratios within 1% of the target are left as measured; for example, a deformation of 0.008
     * returns early.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * A ratio of 0 turns the adjustment off entirely (see the early return in onMeasure).
     */
    private float videoAspectRatio = 16f / 9f;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context,
                                     AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio == 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Example: a 1000x500 measure gives a view ratio of 2.0, so 1.778 / 2.0 - 1 is about
        // -0.11. The view is too wide, so when both modes match, the width becomes (int)(500 *
        // 1.778) = 888.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if ((widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST)
                || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            // Both dimensions are bound the same way; shrink the one that is too large.
            if (aspectDeformation > 0) {
                height = (int) (width / videoAspectRatio);
            } else {
                width = (int) (height * videoAspectRatio);
            }
        } else if (widthMode == MeasureSpec.EXACTLY
                || (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.UNSPECIFIED)) {
            // The width is fixed (or max) and the height is flexible.
            height = (int) (width / videoAspectRatio);
        } else if (heightMode == MeasureSpec.EXACTLY
                || (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.UNSPECIFIED)) {
            // The height is fixed (or max) and the width is flexible.
            width = (int) (height * videoAspectRatio);
        } else {
            // Neither dimension is constrained. There's nothing sensible to do.
            return;
        }

        // The second pass uses EXACTLY specs so the children are laid out again inside the
        // corrected size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (this.videoAspectRatio != widthHeightRatio) {
            this.videoAspectRatio = widthHeightRatio;
            // requestLayout makes onMeasure run again with the new ratio.
            requestLayout();
        }
    }
}
