package com.sdk.imp;

import android.content.Context;

import com.sdk.api.InternalAdError;
import com.sdk.api.VideoCardAd;
import com.sdk.imp.download.FileFetcher;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.NetworkUtil;

import java.util.HashMap;

/**
 * Gets a video ad's material: parses its VAST (the ad's html, Base64: the document or its url),
 * following wrappers, and fetches the best media file into the disk cache. A card that plays on
 * Wi-Fi only takes, away from Wi-Fi, only a file already cached. A document that fails is reported
 * to its error urls with the VAST error code. Results come on the UI thread.
 */
public class VCAdMaterialLoader {

    public interface VCAdMaterialLoadListener {
        /**
         * extras maps the ad's html to the video file.
         */
        void onSuccess(HashMap<String, String> extras, VastModel vastModel);

        void onFailed(InternalAdError error);
    }

    public static void loadMaterialInternal(final VideoCardAd videoCardAd, final Context context, final Ad ad,
                                            final VCAdMaterialLoadListener listener) {
        VastXmlParse parser = new VastXmlParse();
        parser.setAd(ad);
        parser.parseXml(VastUtils.getStringFromBase64(ad.getHtml()), new VastXmlParse.IParseVastListener() {
            @Override
            public void parseSuccess(final VastModel model) {
                model.setAd(ad);
                boolean cacheOnly = videoCardAd.getVideoOnlyWifi() && !NetworkUtil.isWiFiActive(context);
                FileFetcher.fetch(context, model.getVideoUrl(context), cacheOnly, new FileFetcher.FetchListener() {
                    @Override
                    public void onComplete(String downloadUrl, String filePath, boolean fromCache) {
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put(ad.getHtml(), filePath);
                        listener.onSuccess(extras, model);
                    }

                    @Override
                    public void onFailed(String downloadUrl, InternalAdError error) {
                        listener.onFailed(error);
                    }
                });
            }

            @Override
            public void parseFail(VastModel model, InternalAdError error, int vastErrorCode) {
                VastAgent.reportError(model, vastErrorCode);
                listener.onFailed(error);
            }
        });
    }
}
