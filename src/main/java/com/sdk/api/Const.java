package com.sdk.api;

public class Const {
    /**
     * The exchange's address; relative links in a creative resolve against it.
     */
    public static String BASE_URL = "";

    /**
     * The events that BrandReport sends, by name.
     */
    public enum Event {
        BS_LOAD, BS_LOAD_SUCCESS, BS_LOAD_FAIL, BS_PRELOAD, BS_PRELOAD_SUCCESS, BS_PRELOAD_FAIL,
        BS_SKIP, BS_LEARN_MORE, BS_IMPRESSION, BS_REPLAY, BS_FINISHED, BS_PLAYBACK_ERROR,
        CLICKED, GET_VIEW, LOAD, LOADED, LOADFAIL, LOAD_PICKS_AD_START, LOAD_PICKS_AD_SUCCESS,
        LOAD_PICKS_AD_FAIL, REPORT_CLICK,
        BannerView_loadAd, BannerView_onAdPrepareFail, BannerView_onAdPrepared, BannerView_onClicked,
        BannerView_onFailed, BannerView_onLoaded,
        BannerViewController_onAdLoaded, BannerViewController_onFailed,
        BannerViewController_parseHtmlData, BannerViewController_loadAd,
        BannerViewController_loadBannerFromAd
    }
}
