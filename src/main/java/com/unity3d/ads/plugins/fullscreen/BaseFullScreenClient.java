/*
 * Template for full-screen ad clients: final entry points first log each call through
 * mUnityHandler, then check the current Activity or the arguments. The real work goes to the
 * abstract destroyInternalImpl, loadImpl and showImpl through Handler.runOnUiThread. Subclasses
 * supply only those methods, and per-unit extra parameters collect in mExtraParameters as Bundles.
 */
package com.unity3d.ads.plugins.fullscreen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.BaseAdClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.core.Platform;

public abstract class BaseFullScreenClient extends BaseAdClient implements IFullScreenClient {

    public BaseFullScreenClient(int adFormat, Platform platform, UnityFullScreenCallback unityCallback) {
        super(adFormat, platform, unityCallback);
    }

    @Override
    public final void destroyInternal(final String unitId) {
        mUnityHandler.CallDestroyAd(unitId);
        // The destroy call is logged immediately, but the subclass cleanup runs later inside
        // Handler.runOnUiThread.
        Handler.runOnUiThread(() -> destroyInternalImpl(unitId));
    }

    protected abstract void destroyInternalImpl(String unitId);

    @Override
    public final void load(final String unitId) {
        mUnityHandler.CallFullScreenAdRequest(unitId);
        // The Activity is checked here and passed into loadImpl, so the subclass gets the one that
        // passed the check, not whatever is current when the posted task runs. A null, finishing
        // or destroyed Activity reports a load failure without calling loadImpl.
        final Activity currentActivity = PluginManager.getCurrentActivity();
        if (currentActivity == null || currentActivity.isFinishing()
                || currentActivity.isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId,
                    ErrorClient.create(-1, "Activity is invalidate."));
            return;
        }
        Handler.runOnUiThread(() -> loadImpl(currentActivity, unitId));
    }

    protected abstract void loadImpl(Activity currentActivity, String unitId);

    @Override
    public final void setExtraParameter(String unitId, final String key, final String param) {
        // The call is logged before validation, so rejected calls still appear in the handler
        // before the exception is thrown.
        mUnityHandler.SetExtraParameter(unitId, key, param);

        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalArgumentException("SetExtraParameter No unitId specified");
        }

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("SetExtraParameter No key specified");
        }

        // The per-unit Bundle is created on first use; a repeated key for the same unit overwrites
        // the earlier value.
        Handler.runOnUiThread(() -> {
            Bundle b = mExtraParameters.get(unitId);
            if (b == null) {
                b = new Bundle();
                mExtraParameters.put(unitId, b);
            }
            b.putString(key, param);
        });
    }

    @Override
    public final void show(final String unitId) {
        mUnityHandler.CallShowAd(unitId);

        final Activity currentActivity = PluginManager.getCurrentActivity();
        // Same Activity check as load, but a failure here is reported as a show failure and
        // showImpl is not called.
        if (currentActivity == null || currentActivity.isFinishing()
                || currentActivity.isDestroyed()) {
            mUnityHandler.OnAdFailedToShow(unitId,
                    ErrorClient.create(-1, "Activity is invalidate."));
            return;
        }
        Handler.runOnUiThread(() -> showImpl(currentActivity, unitId));
    }

    protected abstract void showImpl(Activity currentActivity, String unitId);

}
