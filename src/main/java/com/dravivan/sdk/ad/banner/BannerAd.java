/*
 * Wraps a DravivanBannerAd loader in a FrameLayout and relays its callbacks to a BannerAdListener.
 * The constructor binds bannerAdCallBacks to the loader, and each loadAd then sends an extras map
 * carrying the can-close flag. When a load completes, the delivered view replaces the previous
 * one, the banner takes its size, and the listener hears that it is ready, mostly through both a
 * unit-id overload and an ids-object overload. Old content views are torn down through
 * destroyContext, and destroy also ends the loader.
 */
package com.dravivan.sdk.ad.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.ads.banner.DravivanBannerAd;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.d;
import com.vallania.sdk.base.common.y;
import com.vallania.sdk.callbacks.a_2;
import com.vallania.sdk.flow.components.BannerBaseComponent;
import com.vallania.sdk.flow.components.banner.h;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.f;
import com.vallania.sdk.track.l;
import com.vallania.sdk.utils.b;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosts the banner view delivered by DravivanBannerAd and forwards SDK events to a
 * BannerAdListener. It watches its own detach events to release component resources.
 */
public class BannerAd extends FrameLayout implements View.OnAttachStateChangeListener {

    /**
     * Supplies the placement id for mBannerImp and the can-close flag that each loadAd writes into
     * the extras.
     */
    private final BannerAdOptions mAdOptions;

    /**
     * Created once per view from the placement id; every load and the final destroy go through it,
     * and its callbacks arrive in bannerAdCallBacks.
     */
    private final DravivanBannerAd mBannerImp;

    /**
     * May be null: setAdListener sets it, destroy clears it, and every callback checks it before
     * relaying.
     */
    private BannerAdListener mListener;

    /**
     * Static, so every BannerAd shares it; each onAdComplete and each onAdError adds one before
     * any listener check, which makes it a count of load outcomes across all banners.
     */
    public static AtomicInteger bannerAdCount = new AtomicInteger();

    /**
     * Latest view delivered by onAdComplete; destroyContext tears it down when it is replaced, on
     * user close, on a show error when d.a.a().h is 1, and on destroy.
     */
    private View mCurrentContentView;

    private Map<String, Object> mLocalExtra = null;
    public BannerAd(Context context, BannerAdOptions mAdOptions) {
        // super must run before the null check, so getSafeContext has to cope with null; a null
        // context or null options still ends in NullPointerException.
        super(getSafeContext(context));
        if (context == null || mAdOptions == null) {
            throw new NullPointerException("context or adOptions is null");
        }
        this.mAdOptions = mAdOptions;

        mBannerImp = new DravivanBannerAd(mAdOptions.getPlacementId());

        this.setBackgroundColor(Color.WHITE);
        mBannerImp.setAdCallbacks(bannerAdCallBacks);

        // The view listens to its own attach state so that onViewDetachedFromWindow can act when
        // the banner leaves the window.
        addOnAttachStateChangeListener(this);
    }

    /**
     * Each non-empty callback wraps its work in a try block catching Throwable, so an exception
     * from the listener stays inside this object; onAdStart and the view-less onAdComplete do
     * nothing.
     */
    a_2 bannerAdCallBacks = new a_2() {
        @Override
        public void onAdComplete(DravivanIds vallaniaIds) {

        }

        public void onAdStart(DravivanIds vallaniaIds) {

        }

        @Override
        public void onAdComplete(DravivanIds vallaniaIds, View view) {
            bannerAdCount.incrementAndGet();
            try {
                // The previous content view is torn down, and the new view is remembered, even
                // when the listener is missing.
                destroyContext(mCurrentContentView, "sdk_ad_complete");
                mCurrentContentView = view;

                BannerAdListener listener = mListener;
                if (listener != null && view != null) {
                        // A view already attached elsewhere is not moved here, and no ready event
                        // is sent for it.
                        if (view.getParent() == null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            ViewGroup.LayoutParams lp = getLayoutParams();
                            // The banner copies the content view's size: a view sized 320 by 50
                            // makes this banner 320 by 50, with fresh params created when the
                            // banner has none yet.
                            if (lp == null) {
                                ViewGroup.LayoutParams viewGroupLP = new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height);
                                setLayoutParams(viewGroupLP);
                            } else {
                                lp.width = layoutParams.width;
                                lp.height = layoutParams.height;
                                setLayoutParams(lp);
                            }
                            BannerAd.this.removeAllViews();
                            BannerAd.this.addView(view);
                            // The listener receives the ready event through three overloads in
                            // turn: unit id with banner, ids with banner, then ids alone.
                            listener.onBannerAdReady(vallaniaIds.getUnitId(),BannerAd.this);
                            listener.onBannerAdReady(vallaniaIds,BannerAd.this);
                            listener.onBannerAdReady(vallaniaIds);
                        }

                }
            } catch (Throwable th) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        new Object[]{"Failed on onAdComplete in BannerAd", th});
            }
        }

        @Override
        public void onAdShow(DravivanIds vallaniaIds) {
            try {
                if (mListener != null) {
                    // A null ids object becomes an empty unit id for the string overload, while
                    // the second overload gets the ids as they are.
                    mListener.onBannerAdShow(vallaniaIds != null ? vallaniaIds.getUnitId() : "");
                    mListener.onBannerAdShow(vallaniaIds);
                }
            } catch (Throwable th) {

            }

        }

        @Override
        public void onAdError(DravivanIds vallaniaIds, ComponentError componentError) {
            bannerAdCount.incrementAndGet();
            try {
                if (mListener != null) {
                    // Without a ComponentError, the string overload receives a null Error.
                    Error error = componentError != null ? new Error(componentError.getErrorCode(), componentError.getMessage()) : null;
                    mListener.onBannerAdFailed(vallaniaIds != null ? vallaniaIds.getUnitId() : "", error);
                    mListener.onBannerAdFailed(vallaniaIds,componentError);
                }
            } catch (Throwable th) {

            }
        }

        @Override
        public void onAdClose(DravivanIds vallaniaIds) {
            try {
                if (mListener != null) {
                    mListener.onBannerAdClosed(vallaniaIds != null ? vallaniaIds.getUnitId() : "");
                    mListener.onBannerAdClosed(vallaniaIds);
                }

                // Closing removes the content view from its parent only after the listener has
                // been told.
                destroyContext(mCurrentContentView, "user");
            } catch (Throwable th) {

            }

        }

        @Override
        public void onShowError(DravivanIds vallaniaIds, ComponentError componentError) {
            try {
                // The value of d.a.a().h is first reported in a tracking event; only the value 1
                // tears down the content view before the show failure is relayed.
                int showErrorRecycleView = d.a.a().h;
                try {
                    f af = new f(null, "show_error_recycleview");
                    af.b("show_error_recycleview", showErrorRecycleView);

                    l.a().a(af);
                } catch (Exception e) {
                    // 捕获并记录任何异常
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, new Object[]{com.vallania.sdk.ads.banner.a_2.a("    >> [BannerTrackerHelper] trackShowErrorRecycleView Failed: ", e)});
                }

                if (showErrorRecycleView == 1)
                    destroyContext(mCurrentContentView, "show_error");

                if (mListener != null) {
                    Error error = componentError != null ? new Error(componentError.getErrorCode(), componentError.getMessage()) : null;
                    mListener.onBannerAdShowFailed(vallaniaIds != null ? vallaniaIds.getUnitId() : "", error);
                    mListener.onBannerAdShowFailed(vallaniaIds,componentError);
                }
            } catch (Throwable th) {

            }


        }

        @Override
        public void onLeaveApp(DravivanIds vallaniaIds) {
            try {
                if (mListener != null) {
                    mListener.onBannerAdLeaveApp(vallaniaIds);
                }
            } catch (Throwable th) {

            }

        }

        @Override
        public void onAdClick(DravivanIds vallaniaIds) {
            try {
                if (mListener != null) {
                    mListener.onBannerAdClicked(vallaniaIds != null ? vallaniaIds.getUnitId() : "");
                    mListener.onBannerAdClicked(vallaniaIds);
                }
            } catch (Throwable th) {

            }

        }
    };

    /**
     * Returns the application context of the given one, or the value of y.b().a() when it is null.
     */
    private static Context getSafeContext(Context context) {
        if (context == null) {
            return y.b().a();
        }

        return context.getApplicationContext();
    }

    public void loadAd() {
        if (mLocalExtra == null) {
            mLocalExtra = new HashMap<>();
        }

        if (mAdOptions != null) {
            // Written on every load, overwriting any can_close_ad a caller put in a map given to
            // setLocalExtra; that map itself receives the entry.
            mLocalExtra.put("can_close_ad", mAdOptions.isCanCloseAd());
        }

        if (mBannerImp != null) {
            mBannerImp.load(mLocalExtra);
        }
    }

    /**
     * Handles the extras the same way as loadAd(), but loads through loadByBid with the given bid
     * string.
     */
    public void loadAd(String bid) {
        if (mLocalExtra == null) {
            mLocalExtra = new HashMap<>();
        }

        if (mAdOptions != null) {
            mLocalExtra.put("can_close_ad", mAdOptions.isCanCloseAd());
        }

        if (mBannerImp != null) {
            mBannerImp.loadByBid(bid, mLocalExtra);
        }
    }

    public void destroy() {
        // Teardown of the content view and of mBannerImp runs inside the Runnable handed to h.a.a,
        // while mListener is cleared at once on the calling thread, so callbacks that check it
        // afterwards relay nothing.
        com.vallania.sdk.base.common.executor.h.a.a(new Runnable() {
            @Override
            public void run() {
                destroyContext(mCurrentContentView, "dev");
                mCurrentContentView = null;
                if (mBannerImp != null) {
                    mBannerImp.destroy();
                }
            }
        });

        mListener = null;
    }

    /**
     * Only views of type h are handled; a(destroyType) and the removal from the parent sit in
     * separate try blocks, so a failure in the first still lets the view be detached.
     */
    private void destroyContext(View view, String destroyType) {
        if (view != null && view instanceof h) {
            try {
                ((h) view).a(destroyType);
            } catch (Exception e) {
            }

            try {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setAdListener(BannerAdListener adListener) {
        mListener = adListener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (mCurrentContentView == null || !(mCurrentContentView instanceof h)) {
            return;
        }

        try {
            Object bannerComView = ((h) mCurrentContentView).getDravivanTag();
            if (bannerComView instanceof BannerBaseComponent) {
                // The value reaches b.a only when d.a.a().i equals 1 and the content view's tag is
                // a BannerBaseComponent with a non-null b_3.
                if (d.a.a().i == 1) {
                    com.vallania.sdk.flow.context.a_2 componentContext = ((BannerBaseComponent) bannerComView).b_3;
                    if (componentContext != null) {
                        b.a(componentContext);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    public float getAdPrice() {
        return 0;
    }

    /**
     * The map is stored as given; the next load replaces a null with a new HashMap.
     */
    public void setLocalExtra(Map<String, Object> localExtras) {
         mLocalExtra = localExtras;
    }
}
