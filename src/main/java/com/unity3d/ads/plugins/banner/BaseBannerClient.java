/*
 * Base for banner ad clients. Each public entry point first reports the call to mUnityHandler,
 * then posts its work to the UI thread. The platform-specific steps go to abstract hooks, and
 * on-screen placement goes to one shared BannerLayoutHelper. The expected order is load, which
 * prepares a hidden view through the helper, then show and hide, which attach or detach it, and
 * finally destroyInternal, which tears the helper down before the subclass's own cleanup. isReady
 * is not supported for banners and always throws.
 */
package com.unity3d.ads.plugins.banner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.base.BaseAdClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public abstract class BaseBannerClient extends BaseAdClient implements IBannerClient {

    private final BannerLayoutHelper mLayoutHelper = new BannerLayoutHelper();

    public BaseBannerClient(Platform platform, UnityBannerCallback unityCallback) {
        // Banners pass ad type 0 to the base client.
        super(0, platform, unityCallback);
    }

    public BaseBannerClient(Platform platform, UnityBannerCallback2 unityCallback) {
        // Adapts the second callback interface to UnityBannerCallback through
        // TransformCallbackFactory.
        this(platform, TransformCallbackFactory.transform(unityCallback));
    }

    @Override
    public final void load(String adId, int width, int height, int position) {
        mUnityHandler.CallBannerAdRequest(adId, width, height, position);
        Activity activity = PluginManager.getCurrentActivity();
        // The activity is checked on the calling thread. A missing, finishing or destroyed
        // activity is reported as load failure code -1 without calling loadBannerImpl.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(adId, ErrorClient.create(-1, "Activity is invalidate."));
            return;
        }
        Handler.runOnUiThread(() -> this.loadBannerImpl(activity, adId, width, height, position,
                bannerAdView -> {
                    // A null view from the subclass is reported as load failure code -1. A real
                    // view is handed to the helper, replacing any earlier one, and stays hidden
                    // until show.
                    if (bannerAdView == null) {
                        mUnityHandler.OnAdFailedToLoad(adId, ErrorClient.create(-1, "adview is null"));
                    } else {
                        // 准备好新的 banner，等待展示
                        mLayoutHelper.preparedView(bannerAdView, width, height, position);
                    }
                }));
    }

    @Override
    public final void destroyInternal(String adId) {
        this.mUnityHandler.CallDestroyAd(adId);
        // The helper is destroyed before destroyInternalImpl, so the view is already out of the
        // window when the subclass releases it.
        Handler.runOnUiThread(() -> {
            mLayoutHelper.destroy();
            this.destroyInternalImpl(adId);
        });
    }

    /**
     * 调用销毁的实现类
     */
    protected abstract void destroyInternalImpl(String adId);

    @Override
    public final void setExtraParameter(String adId, String key, String value) {
        // The call is reported before validation, so a call with an empty adId or key is still
        // reported and then throws IllegalArgumentException.
        mUnityHandler.SetExtraParameter(adId, key, value);
        if (TextUtils.isEmpty(adId)) {
            throw new IllegalArgumentException("SetExtraParameter No unitId specified");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("SetExtraParameter No key specified");
        }
        // The per-ad Bundle in mExtraParameters is created on first use. A later value for the
        // same key overwrites the earlier one.
        Handler.runOnUiThread(() -> {
            Bundle localExtraBundle = mExtraParameters.get(adId);
            if (localExtraBundle == null) {
                localExtraBundle = new Bundle();
                mExtraParameters.put(adId, localExtraBundle);
            }
            localExtraBundle.putString(key, value);
        });
    }

    @Override
    public final void show(String adId) {
        mUnityHandler.CallShowAd(adId);
        Handler.runOnUiThread(() -> {
            // Attaching happens before onBannerShown, so the subclass is notified only after the
            // helper has tried to place the view.
            mLayoutHelper.attachWindow();
            this.onBannerShown(adId);
        });
    }

    @Override
    public final void hide(String adId) {
        mUnityHandler.CallHideAd(adId);
        Handler.runOnUiThread(() -> {
            // The view is hidden and removed before onBannerHidden is called.
            mLayoutHelper.detachWindow();
            this.onBannerHidden(adId);
        });
    }

    @Override
    public final boolean isReady(String adId) {
        throw new UnsupportedOperationException("Banner not support isReady");
    }

    /**
     * 加载实现类
     */
    protected abstract void loadBannerImpl(Activity activity, String adId, int width, int height, int position,
                                           QueryCallback<View> queryCallback);


    // 状态改变的通知
    protected abstract void onBannerShown(String adId);

    protected abstract void onBannerHidden(String adId);

}
