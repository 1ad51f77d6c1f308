/*
 * Shows a full-screen detail page for a video ad after playback hands over a VastAgent. The static
 * startActivity stores the agent and orientation in static fields, then launches this activity or
 * the landscape one. onCreate reads them back, picks a companion image and fetches it and the
 * icon, and onResume fills the title, button text, images and rating row from the agent's
 * VastModel. Taps on the image, icon or button open the ad target and send click reports, while
 * close and back send an exit report and notify the listener set through
 * setIncentiveVideoAdListener.
 */
package com.sdk.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.sdk.api.AdSdk;
import com.sdk.api.Const;
import com.sdk.api.IncentiveVideoAd;
import com.sdk.api.InternalAdError;
import com.sdk.api.R;
import com.sdk.imp.dislrucache.CacheUtil;
import com.sdk.imp.download.FileFetcher;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class VideoAdDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Instance fields despite the prefix. The weak references let the bitmaps be reclaimed, and
     * fillAdData then falls back to a thumbnail of the cached video.
     */
    private WeakReference<Bitmap> sCoverImage;
    private WeakReference<Bitmap> sLogoImage;
    /**
     * Set at the end of onCreate; doAdClickAction reports the milliseconds since then.
     */
    private long mEnterTime;
    private TextView tvAdTitle;
    private TextView tvDownLoadNum;
    private RatingBar itemRating;
    private ImageView ivReplay;
    private ImageView ivClose;
    /**
     * Static so the launcher can hand the agent over without putting it in the Intent; onCreate
     * finishes at once when it is null.
     */
    private static VastAgent sVastAgent;

    private ImageView ivIcon, ivCoverImage;
    private Button btnCallToAction;
    private ViewGroup app_download_info;
    private FrameLayout iv_icon_layout;
    private FrameLayout tv_title_layout;

    private static boolean sIsLandscape;
    private static IncentiveVideoAd.IncentiveVideoAdListener sListener;
    private static IncentiveVideoAd.IncentiveUserBehaviorListener sListenerBehavior;
    /**
     * Sent as the click_from extra of the click report: 1 for the cover image, 2 for the icon, 3
     * for the button.
     */
    private final static int FROM_IMAGE = 0x1;
    private final static int FROM_ICON = 0x2;
    private final static int FROM_BUTTON = 0x3;

    /**
     * Logs the call, then starts the activity; a null intent is dropped without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Returns false without launching when context or agent is null. Agent and orientation are
     * stored statically before the launch so the new activity's onCreate can read them; true means
     * only that the start was requested.
     */
    public static boolean startActivity(final Context context, final VastAgent agent, final boolean isLandscape) {
        if (context == null
                || agent == null) {
            return false;
        }
        sVastAgent = agent;
        sIsLandscape = isLandscape;
        Intent intent;
        if (sIsLandscape) {
            intent = new Intent(context, VideoAdDetailLandscapeActivity.class);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

        } else {
            intent = new Intent(context, VideoAdDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }

        return true;
    }

    /**
     * Both listeners are kept statically and may be null; every call site checks before calling
     * them.
     */
    public static void setIncentiveVideoAdListener(final IncentiveVideoAd.IncentiveVideoAdListener listener, final IncentiveVideoAd.IncentiveUserBehaviorListener listenerBehavior) {
        sListener = listener;
        sListenerBehavior = listenerBehavior;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_detail);
        // Without an agent there is nothing to show, so the page closes before any view is bound.
        if (sVastAgent == null) {
            finish();
            return;
        }
        initUI();
        // The companion ad is chosen in preloadImageForLandingPage.
        preloadImageForLandingPage();
        // CREATE_VIEW is sent only when a companion ad is set on the agent.
        if (sVastAgent.getReportCompanionAd() != null) {
            reportEvent(VastAgent.ReportEvent.CREATE_VIEW);
        }
        this.mEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The images are fetched asynchronously in onCreate. The first resume may show only the
        // video thumbnail; a bitmap that arrives later is put into its view at once.
        fillAdData();
    }

    /**
     * Binds the views and routes taps on the icon, cover image, button, close icon and close
     * layout to onClick; the replay icon is hidden on this page.
     */
    private void initUI() {
        this.ivReplay = (ImageView) findViewById(R.id.iv_replay);
        ivReplay.setVisibility(View.GONE);
        this.ivClose = (ImageView) findViewById(R.id.iv_close);
        this.tvAdTitle = (TextView) findViewById(R.id.tv_title);
        this.ivIcon = (ImageView) findViewById(R.id.iv_icon);
        this.ivCoverImage = (ImageView) findViewById(R.id.iv_cover_image);
        this.tvDownLoadNum = (TextView) findViewById(R.id.tv_download_num);
        this.btnCallToAction = (Button) findViewById(R.id.btn_calltoaction);
        this.itemRating = (RatingBar) findViewById(R.id.item_rating);
        this.app_download_info = (ViewGroup) findViewById(R.id.app_download_info);
        this.iv_icon_layout = (FrameLayout) findViewById(R.id.iv_icon_layout);
        this.tv_title_layout = (FrameLayout) findViewById(R.id.tv_title_layout);

        ivIcon.setOnClickListener(this);
        findViewById(R.id.close_layout).setOnClickListener(this);
        ivClose.setOnClickListener(this);
        this.btnCallToAction.setOnClickListener(this);
        ivCoverImage.setOnClickListener(this);

    }


    /**
     * Runs on every resume. A generated rating and download count are written back to the model,
     * so later calls show the same values.
     */
    private void fillAdData() {
        if (sVastAgent == null || sVastAgent.getVastModel() == null) {
            return;
        }

        Bitmap bitmap = null;
        // A companion bitmap that is still reachable wins; otherwise a frame of the cached video
        // file is used. Whichever is chosen also becomes the fallback for the icon.
        if (sCoverImage != null && sCoverImage.get() != null) {
            ivCoverImage.setImageBitmap(sCoverImage.get());
            bitmap = sCoverImage.get();
        } else {

            bitmap = VastUtils.createVideoThumbnail(CacheUtil.getFilePath(sVastAgent.getVastModel().getVideoUrl(this)));
            if (bitmap != null)
                ivCoverImage.setImageBitmap(bitmap);
        }
        String callToAction = sVastAgent.getVastModel().getButtonTxt();
        // Blank values and the literal text "null" count as absent, and the layout's default
        // button text then stays.
        if (!TextUtils.isEmpty(callToAction) && !"null".equals(callToAction.trim())) {
            btnCallToAction.setText(callToAction);
        }
        String title = sVastAgent.getVastModel().getAdTitle();
        // The title falls back to the description, which is shown even if it is empty.
        if (TextUtils.isEmpty(title) || "null".equals(title.trim())) {
            title = sVastAgent.getVastModel().getDescription();
        }
        tvAdTitle.setText(title);
        if (sLogoImage != null && sLogoImage.get() != null)
            ivIcon.setImageBitmap(sLogoImage.get());
        else if (bitmap != null) {
            ivIcon.setImageBitmap(bitmap);

        }

        VastModel vastModel = sVastAgent.getVastModel();
        // The rating and download row is only for download or deep-link ads.
        if (vastModel != null && vastModel.getAd() != null && (vastModel.getAd().isDownloadType() || vastModel.getAd().isDeepLink())) {

            float fRating = (float) vastModel.getRating();
            if (fRating == 0.0f) {
                // no rating supplied: show a random one between 4 and 5
                fRating = 4.0f + new Random().nextFloat() * 1.0f;
                vastModel.setRating(String.valueOf(fRating));
            }
            // Supplied ratings below 3 hide the row. A generated rating is at least 4, so it
            // always passes.
            if (fRating >= 3.0) {
                itemRating.setRating(fRating);
                app_download_info.setVisibility(View.VISIBLE);
                String ratingNum = vastModel.getDownloadNum();
                // nextInt(9999999) returns 0 to 9999998, so the count lies between 1000000 and
                // 10999998. For example, a draw of 234567 gives 1234567, shown as (1,234,567) in
                // an English locale.
                if (TextUtils.isEmpty(ratingNum)) {
                    int nCount = new Random().nextInt(9999999) + 1000000;
                    ratingNum = "(" + NumberFormat.getInstance().format(nCount) + ")";
                    vastModel.setDownloadNum(ratingNum);
                }
                tvDownLoadNum.setText(ratingNum);

            } else {
                app_download_info.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            app_download_info.setVisibility(View.INVISIBLE);

            // With no icon drawable, the icon frame is removed and the title frame gets new
            // LinearLayout params with MATCH_PARENT width and weight 4.
            if (ivIcon.getDrawable() == null) {
                iv_icon_layout.setVisibility(View.GONE);
                if (tv_title_layout != null)
                    tv_title_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4));

            }

        }
    }

    /**
     * Called once from onCreate. It stores the chosen companion on the agent and starts fetches
     * for that companion's first static resource and for the model's icon. Callbacks set the weak
     * bitmap fields and the views directly; an image that fails to fetch or decodes to null leaves
     * its field null.
     */
    private void preloadImageForLandingPage() {
        VastModel model = sVastAgent.getVastModel();
        if (model == null) {
            return;
        }
        List<VastModel.CompanionAds> companionAds = model.getCompanionAds();
        if (companionAds != null && companionAds.size() > 0) {
            // pick the companion whose aspect ratio is closest to 1.2
            float fMinAspectRatioDiff = Float.MAX_VALUE;
            VastModel.CompanionAds bestCompanionAds = null;
            for (VastModel.CompanionAds ad : companionAds) {
                // Companions narrower than 300 or lower than 250, such as 728x90, or with no
                // static resource, are skipped.
                if (ad.getAdWidth() < 300 || ad.getAdHeight() < 250 || ad.getStaticResourceList() == null || ad.getStaticResourceList().isEmpty()) {
                    continue;
                }
                float fRatio = (float) ad.getAdWidth() / (float) ad.getAdHeight();
                float fRatioStandard = 1.2f;
                // For example, 300x250 gives exactly 1.2 and ends the search. Otherwise 320x480
                // (0.667, difference 0.533) loses to 600x400 (1.5, difference 0.3). On equal
                // differences the earlier companion is kept, because the test is strict.
                if (fRatio == fRatioStandard) {
                    bestCompanionAds = ad;
                    break;
                } else {
                    float fRatioDiff = fRatio - fRatioStandard;
                    if (Math.abs(fRatioDiff) < fMinAspectRatioDiff) {
                        fMinAspectRatioDiff = Math.abs(fRatioDiff);
                        bestCompanionAds = ad;
                    }
                }
            }
            if (bestCompanionAds != null) {
                sVastAgent.setReportCompanionAd(bestCompanionAds);
                List<String> staticResourceList = bestCompanionAds.getStaticResourceList();
                // Only the first static resource is fetched.
                if (staticResourceList != null && staticResourceList.size() > 0 && !TextUtils.isEmpty(staticResourceList.get(0))) {
                    FileFetcher.fetch(AdSdk.getContext(), staticResourceList.get(0), false, new FileFetcher.FetchListener() {

                        @Override
                        public void onComplete(String url, String file, boolean fromCache) {
                            // Decoding errors are caught and ignored, which leaves the previous
                            // reference unchanged.
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(file);
                                if (bitmap != null) {
                                    sCoverImage = new WeakReference<>(bitmap);
                                    ivCoverImage.setImageBitmap(bitmap);
                                } else {
                                    sCoverImage = null;
                                }
                            } catch (Throwable e) {
                            }
                        }

                        @Override
                        public void onFailed(String url, InternalAdError error) {
                            sCoverImage = null;
                        }

                    });
                } else {
                    sCoverImage = null;
                }
            }
        }
        if (!TextUtils.isEmpty(model.getIconUrl())) {
            FileFetcher.fetch(AdSdk.getContext(), model.getIconUrl(), false, new FileFetcher.FetchListener() {

                @Override
                public void onComplete(String url, String file, boolean fromCache) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(file);
                        if (bitmap != null) {
                            sLogoImage = new WeakReference<>(bitmap);
                            ivIcon.setImageBitmap(bitmap);
                        } else {
                            sLogoImage = null;
                        }
                    } catch (Throwable e) {
                    }
                }


                @Override
                public void onFailed(String url, InternalAdError error) {
                    sLogoImage = null;
                }
            });
        } else {
            sLogoImage = null;
        }
    }

    /**
     * Companion events go through reportComEvent; nothing is sent when there is no agent.
     */
    private void reportEvent(final VastAgent.ReportEvent event) {
        if (sVastAgent != null) {
            sVastAgent.reportComEvent(event);
        }
    }

    /**
     * Acts only when the ad has a non-empty package URL. It opens the target, sends companion
     * click tracking, then sends a brand click report with the time since onCreate and the click
     * source. For example, a button tap five seconds after opening sends 5000 and "3".
     */
    private void doAdClickAction(int from) {
        if (sVastAgent.getVastModel().getAd() != null && !TextUtils.isEmpty(sVastAgent.getVastModel().getAd().getPkgUrl())) {
            sVastAgent.goTargetUrl(this);
            reportEvent(VastAgent.ReportEvent.CLICK_TRACKING);
            Ad ad = sVastAgent.getVastModel().getAd();
            final long duringTime = System.currentTimeMillis() - this.mEnterTime;
            HashMap<String, String> extrasMap = new HashMap<>();
            extrasMap.put("click_from", String.valueOf(from));
            BrandReport.report(Const.Event.REPORT_CLICK, ad, ad.getPosid(), 0, duringTime, extrasMap);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close reports the exit and finishes; the listener, when set, is told too.
        if (id == R.id.iv_close || id == R.id.close_layout) {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sVastAgent.reportEvent(VastAgent.ReportEvent.EXIT_FULL_SCREEN, sVastAgent.getDuration(), 0L);

                    if (sListener != null) {
                        sListener.onFinished();
                    }
                    finish();
                }
            });
        } else if (id == R.id.btn_calltoaction || id == R.id.iv_cover_image || id == R.id.iv_icon) {
            // Maps the tapped view to its click_from code; the cover image is the remaining case.
            int finalFrom;
            if (id == R.id.btn_calltoaction) {
                finalFrom = FROM_BUTTON;
            } else if (id == R.id.iv_icon) {
                finalFrom = FROM_ICON;
            } else {
                finalFrom = FROM_IMAGE;
            }

            // The behavior listener is posted to the UI thread, while doAdClickAction below runs
            // directly in this call.
            if (sListenerBehavior != null) {

                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sListenerBehavior.onVideoClicked();
                    }
                });
            }

            doAdClickAction(finalFrom);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The exit report and onFinished are sent only when a listener is set. The key is still
        // passed to the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sListener != null) {

                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sVastAgent.reportEvent(VastAgent.ReportEvent.EXIT_FULL_SCREEN, sVastAgent.getDuration(), 0L);

                        sListener.onFinished();


                    }
                });
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
