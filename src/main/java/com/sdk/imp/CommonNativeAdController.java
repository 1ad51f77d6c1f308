/*
 * Loads a NativeAd from a raw ad and, once it loads, builds a card view from a layout, filling in
 * title, body, button text, icon and a cover image that may be a GIF. The card is registered for
 * clicks and passed on through the inherited callback at once. The images are downloaded with
 * FileFetcher and appear later, when each download completes. Impressions and clicks from the
 * NativeAd go straight to the same callback, and load failures are forwarded with their code.
 */
package com.sdk.imp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sdk.api.InternalAdError;
import com.sdk.api.NativeAd;
import com.sdk.api.R;
import com.sdk.imp.download.FileFetcher;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.Logger;

import java.io.FileInputStream;

public class CommonNativeAdController extends AbstractCommonAdController {

    /**
     * Same object as the inherited mCommonAdInt; null until adControl runs.
     */
    private NativeAd mNativeAd;

    public CommonNativeAdController(Context context, String posid, CommonAdControlInterface l) {
        super(context, posid, l);
    }

    /**
     * Each call makes a new NativeAd with fresh listeners; its results arrive through
     * UsNativeAdListener.
     */
    public void adControl(Ad rawAd) {

        mCommonAdInt = new NativeAd(mPosid);
        mNativeAd = (NativeAd) mCommonAdInt;
        mNativeAd.setCommonRawAd(rawAd);
        mNativeAd.setListener(new UsNativeAdListener());
        mNativeAd.setImpressionListener(new NativeAd.NativeImpressionListener() {
            @Override
            public void onAdImpression() {
                Log.d("CommonAdView", "onAdImpression: ");
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onImpression();
                }
            }

            @Override
            public void onAdClick() {
                Log.d("CommonAdView", "onAdClick: ");
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onAdClick();
                }
            }
        });
        mNativeAd.loadCommonAd();
    }

    /**
     * Lets the host forward a click by hand; does nothing before adControl.
     */
    public void handleClick() {
        Logger.d("CommonAdView", "CommonNativeAdController handleClick");
        if (mNativeAd != null) {
            mNativeAd.handleClick();
        }
    }

    /**
     * Requires a loaded ad that still reports itself available.
     */
    public boolean canShow() {
        return mNativeAd != null && mNativeAd.isAvailAble();
    }

    @Override
    public void onResume() {
        Logger.d("CommonAdView", "CommonNativeAdController onResume");
        if (mNativeAd != null) {
            mNativeAd.onResume();
        }
    }

    @Override
    public void onPause() {
        Logger.d("CommonAdView", "CommonNativeAdController onPause");
        if (mNativeAd != null) {
            mNativeAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("CommonAdView", "CommonNativeAdController onDestroy");
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    /**
     * Skips an empty URL or a missing view. On completion the file at localPath is decoded and
     * shown; a failed download leaves the view as the layout set it.
     */
    public void loadStaticImage(Context context, final ImageView imageView, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl) && imageView != null) {
            FileFetcher.fetch(context, imgUrl, false, new FileFetcher.FetchListener() {
                @Override
                public void onComplete(String imgUrl, String localPath, boolean success) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
                }

                @Override
                public void onFailed(String imgUrl, InternalAdError errorType) {
                    //do nothing
                }
            });
        }
    }

    public void loadGifImageView(Context context, final GifImageView imageView, String gifUrl) {
        if (!TextUtils.isEmpty(gifUrl) && imageView != null) {
            FileFetcher.fetch(context, gifUrl, false, new FileFetcher.FetchListener() {
                @Override
                public void onComplete(String imgUrl, String localPath, boolean success) {
                    // The type is taken from the URL, not from the file contents; only a gif type
                    // is streamed into the GIF view, and anything else is decoded as a bitmap.
                    String type = VastUtils.getMediaType(imgUrl);
                    try {
                        if ("gif".equalsIgnoreCase(type)) {
                            // try-with-resources closes the stream even if setGifImage throws.
                            try (FileInputStream inputStream = new FileInputStream(localPath)) {
                                imageView.setGifImage(inputStream);
                            }
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                            imageView.setImageBitmap(bitmap);
                        }
                        // The view is made visible only after decoding succeeds; any Throwable,
                        // such as a decode error, is logged and leaves the view as it was.
                        imageView.setVisibility(View.VISIBLE);
                    } catch (Throwable e) {
                        Log.d("CommonAdView", "download image error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailed(String imgUrl, InternalAdError errorType) {
                    //do nothing
                }
            });
        }
    }


    private class UsNativeAdListener implements NativeAd.NativeListener {

        @Override
        public void onAdLoaded(NativeAd ad) {

            // A null ad ends here with no callback, so the center hears neither success nor
            // failure.
            if (ad != null) {
                View usNativeView = View.inflate(mContext, R.layout.common_native_ad_layout, null);
                String iconUrl = ad.getIconUrl();
                ImageView iconImageView = (ImageView) usNativeView.findViewById(R.id.native_icon_image);
                // loadStaticImage itself ignores an empty icon URL.
                loadStaticImage(mContext, iconImageView, iconUrl);
                String imgUrl = ad.getCoverImageUrl();
                Logger.d("CommonAdView", "CommonVideoAdController cover image:" + imgUrl);
                if (!TextUtils.isEmpty(imgUrl)) {
                    GifImageView mainImageView = (GifImageView) usNativeView.findViewById(R.id.native_main_image);
                    loadGifImageView(mContext, mainImageView, imgUrl);
                }

                AutoResizeTextView titleTxt = (AutoResizeTextView) usNativeView.findViewById(R.id.native_title);
                AutoResizeTextView desTxt = (AutoResizeTextView) usNativeView.findViewById(R.id.native_des);
                Button ctaBtn = (Button) usNativeView.findViewById(R.id.native_cta);
                if (TextUtils.isEmpty(ad.getTitle())) {
                    // INVISIBLE rather than GONE keeps the layout's space for the missing text.
                    titleTxt.setVisibility(View.INVISIBLE);
                } else {
                    titleTxt.setText(ad.getTitle());
                }

                String adBody = ad.getAdBody();

                if (TextUtils.isEmpty(adBody)) {
                    desTxt.setVisibility(View.INVISIBLE);
                } else {
                    desTxt.setText(adBody);
                }

                String adBtnTxt = ad.getButtonTxt();
                // An empty button text keeps the layout's default label.
                if (!TextUtils.isEmpty(adBtnTxt)) {
                    ctaBtn.setText(adBtnTxt);
                }
                View clickView = usNativeView.findViewById(R.id.rl_parent);
                // The whole card, rl_parent, becomes the click target.
                ad.registerViewForInteraction(clickView);
                if (mCommonAdControlCallBack != null) {
                    // This is called before the images download, so the card shows without them at
                    // first.
                    mCommonAdControlCallBack.onViewPrepared(usNativeView);
                }
            }

        }

        @Override
        public void onFailed(int code) {
            Logger.d("CommonAdView", "CommonNativeAdController onFailed:" + code);
            if (mCommonAdControlCallBack != null) {
                mCommonAdControlCallBack.onViewPrepareFailed(code);
            }
        }
    }

}
