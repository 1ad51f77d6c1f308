/*
 * Places one banner view over the current activity's content and keeps it placed. A client first
 * calls preparedView, which stores the view, its size and a position code and keeps it hidden.
 * attachWindow then adds it with computed layout parameters, and detachWindow hides and removes
 * it. destroy detaches it and drops it along with the listener. The layout parameters combine a
 * gravity taken from the position code, the display cutout's safe insets and margins read from a
 * plugin extra parameter. A layout listener on the activity's root view recomputes them whenever
 * the window bounds change while the banner is shown.
 */
package com.unity3d.ads.plugins.banner;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

final class BannerLayoutHelper {

    private int mWidth;
    private int mHeight;
    /**
     * Position code passed to PluginUtils.getLayoutGravityForPositionCode; only the values 0 to 6
     * are accepted.
     */
    private int mPositionCode;

    private View mBannerView;
    /**
     * Registered at most once, on the root view of the activity current at the first attachWindow
     * with a view, and cleared only by destroy.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;
    // 本地存储一份 margins
    private Margins mMargins = new Margins();

    // 是否隐藏
    private boolean mHidden;


    /**
     * Margins in pixels; toString gives the comma-separated "left,top,right,bottom" form that
     * getLatestMargins compares with the stored parameter.
     */
    private static class Margins {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        @Override
        public String toString() {
            return String.format("%d,%d,%d,%d", left, top, right, bottom);
        }
    }

    /**
     * Removes the view from whatever parent holds it, so it can be added to a new content view
     * without already having a parent.
     */
    private static void detachView(View view) {
        if (view == null) return;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * 获取最终的Margins
     */
    private Margins getLatestMargins(int width, int height) {
        // The key is the requested size, e.g. "320_50". The value is four comma-separated dp
        // integers such as "8,0,8,16". Each is scaled with Utils.convertDpToPixel and truncated to
        // int. Parsing happens only when the value is non-empty and differs from the cached
        // string; otherwise the cached margins from the last parse, or zeros, are returned.
        String marginsInfo = PluginManager.getExtraParameter(PluginManager.EXTRA_PARAMETER_GROUP_ID_BANNER_MARGINS, width + "_" + height);
        if (!TextUtils.isEmpty(marginsInfo) && !mMargins.toString().equals(marginsInfo)) {
            // left,top,right,bottom (dp)
            String[] margins = marginsInfo.split(",");

            mMargins.left = (int) Utils.convertDpToPixel(Integer.parseInt(margins[0]));
            mMargins.top = (int) Utils.convertDpToPixel(Integer.parseInt(margins[1]));
            mMargins.right = (int) Utils.convertDpToPixel(Integer.parseInt(margins[2]));
            mMargins.bottom = (int) Utils.convertDpToPixel(Integer.parseInt(margins[3]));
        }
        return mMargins;
    }

    private FrameLayout.LayoutParams getLayoutParams() {
        AdSize adSize = Utils.transformAdSize(PluginManager.getAppContext(), mWidth, mHeight);
        L.d(String.format("BannerLayoutHelper AdSizeInDp:%d_%d,AdSizeInPx:%.1f_%.1f,",
                adSize.getWidth(),
                adSize.getHeight(),
                Utils.convertDpToPixel(adSize.getWidth()),
                Utils.convertDpToPixel(adSize.getHeight())));

        // The height is rounded up to whole pixels. If it comes out at zero or below, the height
        // falls back to WRAP_CONTENT; the width always wraps content.
        int actualHeight = (int) Math.ceil(Utils.convertDpToPixel(adSize.getHeight()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                actualHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : actualHeight);
        params.gravity = PluginUtils.getLayoutGravityForPositionCode(mPositionCode);
        params.setMargins(0, 0, 0, 0);
        // 设置 Margins，如果存在设置。
        Margins margins = getLatestMargins(mWidth, mHeight);
        Insets insets = getSafeInsets();
        // Each margin is the cutout inset plus the configured margin. For example, a 80 px top
        // inset and a 10 px top margin give a topMargin of 90.
        params.leftMargin = insets.left + margins.left;
        params.topMargin = insets.top + margins.top;

        params.rightMargin = insets.right + margins.right;
        params.bottomMargin = insets.bottom + margins.bottom;
        return params;
    }

    /**
     * Returns zero insets below API 28, or when the activity, window, root insets or cutout is
     * missing, so the configured margins alone apply then.
     */
    private Insets getSafeInsets() {
        Insets safeInsets = new Insets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity activity = PluginManager.getCurrentActivity();
            if (!Utils.invalidActivity(activity)) {
                Window window = activity.getWindow();
                if (window != null) {
                    WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout != null) {
                            safeInsets.top = cutout.getSafeInsetTop();
                            safeInsets.left = cutout.getSafeInsetLeft();
                            safeInsets.bottom = cutout.getSafeInsetBottom();
                            safeInsets.right = cutout.getSafeInsetRight();
                        }
                    }
                }
            }
        }
        return safeInsets;
    }

    /**
     * Runs the recompute on the UI thread because it may be reached from the layout listener or
     * from attachWindow.
     */
    private void updatePosition() {
        if (mBannerView == null || mHidden || Utils.invalidActivity(PluginManager.getCurrentActivity())) {
            return;
        }
        Handler.runOnUiThread(() -> mBannerView.setLayoutParams(getLayoutParams()));
    }

    /**
     * Without a valid activity nothing changes, including mHidden. With no prepared view, only
     * mHidden is cleared.
     */
    void attachWindow() {
        Activity activity = PluginManager.getCurrentActivity();
        if (Utils.invalidActivity(activity)) {
            return;
        }
        mHidden = false;
        if (mBannerView != null) {
            if (mLayoutChangeListener == null) {
                mLayoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Layout passes that keep the same bounds are ignored, so setting the banner's
                    // own layout params does not loop through updatePosition.
                    if (left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop) return;
                    if (!mHidden) {
                        updatePosition();
                    }
                };
                activity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
            }
            // A parentless view is added to the content with fresh params. A view that is still
            // attached only gets its params recomputed.
            if (mBannerView.getParent() == null) {
                // add
                activity.addContentView(mBannerView, getLayoutParams());
            } else {
                // update
                updatePosition();
            }
            mBannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is detached first, so it is hidden and out of its parent before the references are
     * dropped.
     */
    void destroy() {
        Activity activity = PluginManager.getCurrentActivity();
        detachWindow();
        // With no activity the listener cannot be reached; it goes with the old activity's window.
        if (mLayoutChangeListener != null && activity != null) {
            activity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = null;
        mBannerView = null;
    }


    /**
     * mHidden is set before the null check, so later layout callbacks stop even when no view is
     * held.
     */
    void detachWindow() {
        mHidden = true;
        if (mBannerView == null) return;
        mBannerView.setVisibility(View.GONE);
        detachView(mBannerView);
    }


    /**
     * Any previously prepared view is removed from its parent before being replaced. The new view
     * stays GONE until attachWindow shows it.
     */
    void preparedView(View bannerView, int width, int height, int positionCode) {
        detachView(mBannerView);
        mBannerView = bannerView;
        mWidth = width;
        mHeight = height;
        mPositionCode = positionCode;
        mBannerView.setVisibility(View.GONE);
    }


    private static class PluginUtils {
        public static final int POSITION_TOP = 0;
        public static final int POSITION_BOTTOM = 1;
        public static final int POSITION_TOP_LEFT = 2;
        public static final int POSITION_TOP_RIGHT = 3;
        public static final int POSITION_BOTTOM_LEFT = 4;
        public static final int POSITION_BOTTOM_RIGHT = 5;
        public static final int POSITION_CENTER = 6;

        /**
         * Any code outside 0 to 6 throws IllegalArgumentException, which propagates out of
         * getLayoutParams.
         */
        public static int getLayoutGravityForPositionCode(int positionCode) {
            switch (positionCode) {
                case POSITION_TOP:
                    return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                case POSITION_BOTTOM:
                    return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                case POSITION_TOP_LEFT:
                    return Gravity.TOP | Gravity.LEFT;
                case POSITION_TOP_RIGHT:
                    return Gravity.TOP | Gravity.RIGHT;
                case POSITION_BOTTOM_LEFT:
                    return Gravity.BOTTOM | Gravity.LEFT;
                case POSITION_BOTTOM_RIGHT:
                    return Gravity.BOTTOM | Gravity.RIGHT;
                case POSITION_CENTER:
                    return Gravity.CENTER;
                default:
                    throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
            }
        }
    }

    /**
     * Safe insets in pixels, all zero unless filled from a display cutout.
     */
    private static class Insets {
        int top = 0, bottom = 0, left = 0, right = 0;
    }

}
