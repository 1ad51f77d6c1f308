package com.sdk.imp.base;

import android.net.Uri;
import android.view.View;

public class CustomEventBanner {
    /**
     * What a banner creative reports while it loads and when it is used.
     */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View view);

        void onBannerFailed(int errorCode);

        void onBannerClicked();

        void onBannerCollapsed();

        void handleClick(Uri uri);
    }
}
