/*
 * Decides whether an ad view counts as visible. canShow first runs cheap view-state checks. It
 * then walks the views drawn after the ad, among its siblings and its ancestors' siblings, looking
 * for an opaque view that covers it. Next it measures how much of the view lies on the screen, and
 * finally it requires the screen to be on. The overlap tests share getIntersectedArea and
 * shouldShow, and percentRatio gives, in percent, how much must stay uncovered or on screen.
 */
package com.sdk.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sdk.utils.Logger;

public class ViewVisibleHelper {

    /**
     * @return true if view is visible to the user; false if not
     */
    public static boolean canShow(Context context, View v, int percentRatio) {
        // Returns early, cheapest test first, for a null view, a detached view, a hidden window or
        // view, a zero measured size, or alpha under 0.9. Any exception thrown later in the method
        // also yields false.
        try {
            if (v == null) {
                Logger.d("adView is null.");
                return false;
            } else if (v.getParent() == null) {
                Logger.d("adView has no parent.");
                return false;
            } else if (v.getWindowVisibility() != View.VISIBLE) {
                Logger.d("adView window is not set to VISIBLE.");
                return false;
            } else if (v.getVisibility() != View.VISIBLE) {
                Logger.d("adView is not set to VISIBLE.");
                return false;
            } else if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) {
                Logger.d("adView has invisible dimensions (w=" + v.getMeasuredWidth() + ", h=" + v.getMeasuredHeight());
                return false;
            } else if (v.getAlpha() < 0.9f) {
                Logger.d("adView is too transparent.");
                return false;
            }

            Rect rect = new Rect();
            // The global visible rect is the part left after clipping by ancestors. It is reused
            // for the overlap walk and for the final on-screen bound check.
            v.getGlobalVisibleRect(rect);

            if (isObscuredByOtherView(rect, v, percentRatio)) {
                Logger.d("adView is obscured by another view.");
                return false;
            }

            // Check if at least percentRatio percent of view is in bounds
            int width = v.getWidth();
            int height = v.getHeight();
            int[] location = new int[2];

            try {
                v.getLocationOnScreen(location);
            } catch (Exception ex) {
                Logger.d("Cannot get location on screen.");
                return false;
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Rect screenRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);// 获取屏幕完整尺寸

            Rect currentViewRect = new Rect(location[0], location[1],
                    location[0] + width, location[1] + height);

            // Rejects a view that lies wholly left of, above, right of or below the screen before
            // any area is computed.
            boolean isViewForVisibilityCheckObscured = location[0] + width <= 0
                    || location[1] + height <= 0
                    || screenRect.right <= location[0]
                    || screenRect.bottom <= location[1];
            if (isViewForVisibilityCheckObscured) {
                return false;
            }

            // Compares the on-screen area with percentRatio of the full size. A 200x100 view at
            // ratio 50 needs 10,000 of its 20,000 pixels inside the screen rect.
            int visibleArea = getIntersectedArea(screenRect, currentViewRect);
            int totalArea = height * width;

            double areaMin = (double) totalArea * percentRatio / 100.0;
            if (visibleArea < areaMin) {
                return false;
            }

            // Check against bounds
            boolean verticalBound = rect.left < screenRect.right &&
                    rect.right > screenRect.left;
            boolean horizontalBound = rect.top < screenRect.bottom &&
                    rect.bottom > screenRect.top;
            // The clipped visible rect must overlap the screen on both axes, and its part on the
            // screen must also reach areaMin.
            if (!verticalBound || !horizontalBound || getIntersectedArea(screenRect, rect) < areaMin) {
                Logger.d("adView is not fully on screen horizontally.");
                return false;
            }

            // The screen state is checked last and decides the result once every geometry test has
            // passed.
            return isScreenOnAndNotInKeyguardInputMode(context);
        } catch (Exception e) {
        }
        return false;
    }

    // view2 overlap view1,Return area's metric
    private static int getIntersectedArea(Rect view1, Rect view2) {
        // Takes the smaller bottom minus the larger top, times the smaller right minus the larger
        // left. For (0,0,100,100) and (50,50,150,150) that is 50 by 50, giving 2500.
        int minBottom = Math.min(view1.bottom, view2.bottom);
        int maxTop = Math.max(view1.top, view2.top);
        int h = minBottom - maxTop;
        int maxLeft = Math.max(view1.left, view2.left);
        int minRight = Math.min(view1.right, view2.right);
        int w = minRight - maxLeft;

        return Math.abs(h) * w;
    }

    /**
     * Returns true if this view, or any descendant reached depth-first, covers the ad rect. A view
     * that is not shown or has zero alpha is skipped along with its whole subtree.
     */
    private static boolean isIntersected(Rect adViewGlobalVisibleRect, View brotherView, int percentRatio) {
        if (adViewGlobalVisibleRect != null && brotherView != null && brotherView.isShown() && brotherView.getAlpha() > 0) {
            if (brotherView.getVisibility() == View.VISIBLE) {
                boolean obscured = isCoveredBy(adViewGlobalVisibleRect, brotherView, percentRatio);
                if (obscured) {
                    return true;
                }
            }
            if (brotherView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) brotherView).getChildCount(); i++) {
                    View child = ((ViewGroup) brotherView).getChildAt(i);
                    boolean childIntersected = isIntersected(adViewGlobalVisibleRect, child, percentRatio);
                    if (childIntersected) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Leaf views and ViewGroups with a background are tested the same way. Their visible rects
     * must overlap the ad rect. A view placed wholly above or left of the screen origin, or past
     * the ad's right or bottom edge, is ignored. Too little of the ad must remain uncovered, and
     * the background alpha must exceed 229.5, which is 0.9 of 255. A view with no background never
     * counts as covering.
     */
    private static boolean isCoveredBy(Rect adViewGlobalVisibleRect, View brotherView, int percentRatio) {
        if (adViewGlobalVisibleRect == null || brotherView == null) {
            return false;
        }
        if (!(brotherView instanceof ViewGroup)) {
            Rect brotherViewVisibleRect = new Rect();
            brotherView.getGlobalVisibleRect(brotherViewVisibleRect);
            if (adViewGlobalVisibleRect.left < brotherViewVisibleRect.right &&
                    adViewGlobalVisibleRect.right > brotherViewVisibleRect.left &&
                    adViewGlobalVisibleRect.top < brotherViewVisibleRect.bottom &&
                    adViewGlobalVisibleRect.bottom > brotherViewVisibleRect.top) {
                int[] location = new int[2];
                brotherView.getLocationOnScreen(location);
                int width = brotherView.getWidth();
                int height = brotherView.getHeight();
                if (location[0] + width <= 0
                        || location[1] + height <= 0
                        || adViewGlobalVisibleRect.right <= location[0]
                        || adViewGlobalVisibleRect.bottom <= location[1]) {
                    return false;
                }
                boolean obscured = !shouldShow(brotherViewVisibleRect, adViewGlobalVisibleRect, percentRatio);
                if (obscured) {
                    if (brotherView.getBackground() != null && brotherView.getBackground().getAlpha() > 255 * 0.9f) {
                        return obscured;
                    } else {
                        return false;
                    }
                }
                return obscured;
            }
            return false;
        } else {
            if (brotherView.getBackground() != null) {
                Rect brotherViewVisibleRect = new Rect();
                brotherView.getGlobalVisibleRect(brotherViewVisibleRect);
                if (adViewGlobalVisibleRect.left < brotherViewVisibleRect.right &&
                        adViewGlobalVisibleRect.right > brotherViewVisibleRect.left &&
                        adViewGlobalVisibleRect.top < brotherViewVisibleRect.bottom &&
                        adViewGlobalVisibleRect.bottom > brotherViewVisibleRect.top) {
                    int[] location = new int[2];
                    brotherView.getLocationOnScreen(location);
                    int width = brotherView.getWidth();
                    int height = brotherView.getHeight();
                    if (location[0] + width <= 0
                            || location[1] + height <= 0
                            || adViewGlobalVisibleRect.right <= location[0]
                            || adViewGlobalVisibleRect.bottom <= location[1]) {
                        return false;
                    }
                    boolean obscured = !shouldShow(brotherViewVisibleRect, adViewGlobalVisibleRect, percentRatio);
                    if (obscured) {
                        if (brotherView.getBackground().getAlpha() > 255 * 0.9f) {
                            return obscured;
                        } else {
                            return false;
                        }
                    }
                    return obscured;
                }
            }
            return false;
        }
    }

    /**
     * Checks the ad's later siblings, which a ViewGroup draws above it by default. It then repeats
     * the check one level up with the parent as the view, and stops at the first parent that is
     * not a ViewGroup.
     */
    private static boolean isObscuredByOtherView(Rect adViewGlobalVisibleRect, View adView, int percentRatio) {
        if (adViewGlobalVisibleRect != null && adView != null && adView.getParent() != null) {
            if (!(adView.getParent() instanceof ViewGroup)) {
                return false;
            } else {
                ViewParent parentView = adView.getParent();
                int position = ((ViewGroup) parentView).indexOfChild(adView);
                // Only children after the ad's index are examined. Earlier siblings are treated as
                // lying beneath it.
                for (int i = position + 1; i < ((ViewGroup) parentView).getChildCount(); i++) {
                    View brotherView = ((ViewGroup) parentView).getChildAt(i);
                    boolean obscured = isIntersected(adViewGlobalVisibleRect, brotherView, percentRatio);
                    if (obscured) {
                        return obscured;
                    }
                }
                return isObscuredByOtherView(adViewGlobalVisibleRect, (View) parentView, percentRatio);
            }
        }
        return false;
    }


    /**
     * Returns false when PowerManager reports the screen off or when getting the service throws.
     */
    public static boolean isScreenOnAndNotInKeyguardInputMode(Context context) {
        boolean screenOn = true;
        try {
            screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
            Logger.d("adView exception:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        if (!screenOn) {
            return false;
        }

        return true;
    }

    /**
     * 判断与兄弟视图重叠后剩余面积是否超过总面积的百分比
     */
    private static boolean shouldShow(Rect adViewGlobalVisibleRect, Rect brotherViewVisibleRect, int percentRatio) {
        // Overlap is measured against the second argument's area, which at both call sites is the
        // ad rect. A 100x100 ad overlapped over 2,500 pixels at ratio 50 leaves 7,500 uncovered,
        // which is above the 5,000 minimum, so this returns true and the ad is not obscured.
        int visibleArea = getIntersectedArea(adViewGlobalVisibleRect, brotherViewVisibleRect);
        int totalArea = brotherViewVisibleRect.width() * brotherViewVisibleRect.height();
        int minAreaShouldBeVisible = (int) ((double) totalArea * percentRatio / 100.0);
        return (totalArea - visibleArea) > minAreaShouldBeVisible;
    }
}
