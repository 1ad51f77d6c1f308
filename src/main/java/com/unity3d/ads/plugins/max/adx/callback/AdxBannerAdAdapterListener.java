/*
 * Adds the banner-only events for collapse, expansion and hiding to the common ad callbacks.
 */
package com.unity3d.ads.plugins.max.adx.callback;

public interface AdxBannerAdAdapterListener extends AdxAdAdapterListener {

    void onAdxBannerCollapsed();

    void onAdxBannerExpanded();

    void onAdxBannerHidden();
}
