// Stand-in for the TradPlus banner (an ad service, not rebuilt here): a view that loads an ad of
// the unit asked from TradPlusNetwork. A loaded ad shows at once unless auto show was closed, then
// only on showAd: once shown (the view turns grey) it reports its impression and is used up. A
// click on a shown banner reports a click.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener;
    private TPAdInfo adInfo;
    private boolean autoShow = true;
    private boolean shown;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (shown && listener != null) {
                listener.onAdClicked(adInfo);
            }
        });
    }

    public void closeAutoShow() {
        autoShow = false;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
    }

    public void loadAd(String unitId) {
        TradPlusNetwork.load(unitId, (ad, error) -> {
            if (destroyed || listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdLoadFailed(error);
                return;
            }
            adInfo = ad;
            shown = false;
            listener.onAdLoaded(ad);
            if (autoShow) {
                showAd();
            }
        });
    }

    public boolean isReady() {
        return adInfo != null && !shown && !destroyed;
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        shown = true;
        setBackgroundColor(Color.LTGRAY);
        TPAdInfo ad = adInfo;
        TradPlusNetwork.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdImpression(ad);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
