/*
 * Drives a BannerView for the controller center: adControl builds and loads a fresh banner and
 * forwards its load, click, impression and web view events through the inherited callback. It also
 * hides or shows the container set by setAdContainer. The container is hidden once the banner
 * loads and shown again only when the web view is prepared. A web view failure hides it and is
 * reported as a prepare failure.
 */
package com.sdk.imp;

import android.content.Context;
import android.view.View;

import com.sdk.api.BannerView;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.Logger;

public class CommonBannerAdController extends AbstractCommonAdController {

    /**
     * Same object as the inherited mCommonAdInt; null before adControl and after onDestroy.
     */
    private BannerView mUsBannerView;

    public CommonBannerAdController(Context context, String posid, CommonAdControlInterface l) {
        super(context, posid, l);

    }

    private View mContainer = null;

    public void setAdContainer(View container) {
        mContainer = container;
    }

    public void adControl(Ad rawAd) {
        // A repeat call destroys the previous banner first, so only one is live.
        if (mUsBannerView != null) {
            mUsBannerView.destroy();
        }
        mCommonAdInt = new BannerView(mContext);
        mUsBannerView = (BannerView) mCommonAdInt;
        mUsBannerView.setPosId(mPosid);
        mUsBannerView.setNeedPrepareView(rawAd.isNeedPrepareWebView());
        mUsBannerView.setCommonRawAd(rawAd);
        mUsBannerView.setBannerAdListener(new BannerListener());
        mUsBannerView.setPrepareWebviewListener(new BannerPreparedListener());
        mUsBannerView.loadCommonAd();
    }

    public void prepareLoad() {
        if (mUsBannerView != null) {
            mUsBannerView.prepareLoad();
        }
    }

    /**
     * True as soon as a banner exists, whether or not it has loaded.
     */
    public boolean canShow() {
        return mUsBannerView != null;
    }

    /**
     * The banner needs no resume or pause handling here.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        Logger.d("CommonAdView", "CommonBannerAdController onDestroy");
        if (mUsBannerView != null) {
            mUsBannerView.destroy();
            // Nulling makes canShow false and prepareLoad a no-op from then on.
            mUsBannerView = null;
        }
    }

    private class BannerPreparedListener implements BannerView.BannerPrepareWebviewListener {

        @Override
        public void onWebViewPreparedSuccess() {
            Logger.d("CommonAdView", "CommonBannerAdController onWebViewPreparedSuccess");
            if (mContainer != null) {
                mContainer.setVisibility(View.VISIBLE);
            }
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onWebViewReady();
            }
        }

        @Override
        public void onWebViewPreparedFailed(int code) {
            Logger.d("CommonAdView", "CommonBannerAdController onWebViewPreparedFailed");
            if (mContainer != null) {
                mContainer.setVisibility(View.GONE);
            }
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onViewPrepareFailed(code);
            }
        }
    }

    private class BannerListener implements BannerView.BannerListener {

        @Override
        public void onBannerLoaded(BannerView ad, int pCache) {
            Logger.d("CommonAdView", "CommonBannerAdController onBannerLoaded and pcache=" + pCache);
            // The banner stays hidden here; onWebViewPreparedSuccess makes it visible.
            if (mContainer != null) {
                mContainer.setVisibility(View.GONE);
            }
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onViewPrepared(ad);
            }
        }

        /**
         * This also forwards onViewPrepared, so if both this and onBannerLoaded fire, the listener
         * hears it twice.
         */
        @Override
        public void onBannerPrepared(BannerView ad) {
            Logger.d("CommonAdView", "CommonBannerAdController onBannerPrepared");
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onViewPrepared(ad);
            }
        }

        @Override
        public void onBannerFailed(BannerView ad, int code) {
            Logger.d("CommonAdView", "CommonBannerAdController onBannerFailed");
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onViewPrepareFailed(code);
            }
        }

        @Override
        public void onBannerClicked(BannerView ad) {
            Logger.d("CommonAdView", "CommonBannerAdController onBannerClicked");
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onAdClick();
            }

        }

        @Override
        public void onBannerImpression(BannerView ad) {
            Logger.d("CommonAdView", "CommonBannerAdController onBannerImpression");
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onImpression();
            }
        }
    }
}
