/*
 * Tracks the playback state of one VAST ad and turns player events into tracking requests. The
 * player drives it through reportEvent, reportShow, reportComEvent,
 * reportLinearTrackingUrlByProgress and setIsEnd. These look up tracking URLs in the VastModel,
 * fill macro placeholders for linear events, and send them with Networking.get, most of them
 * through the static reportUrls, which appends device parameters. Instance flags stop one-shot
 * events from firing twice and enforce their order: a later quartile first back-fills the earlier
 * ones and the show report, and the show report back-fills creative view, start and impression.
 * Unless the ad's html decodes to XML, each event also goes out as a "picks" report through
 * ReportFactory, and listener callbacks are posted to the UI thread.
 */
package com.sdk.imp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sdk.api.AdSdk;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.market.MarketUtils;
import com.sdk.utils.Commons;
import com.sdk.utils.Logger;
import com.sdk.utils.Networking;
import com.sdk.utils.ThreadHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VastAgent {

    /**
     * Kinds of tracking event. The order number is what reportPicks sends as the event field,
     * except that clicks are sent as "0" and companion creative views use COMPANION_CREATE_VIEW's
     * number.
     */
    public enum ReportEvent {
        CREATE_VIEW(0),//创建视图
        SHOW(1),//上报vast实际出现在可视区域
        PLAY_COMPLETE(2),//播放完成
        PUSH_BACK(3),
        PAUSE(4),//暂停
        FIRSTQUARTILE(5),//播放1/4
        MIDPOINT(6),//播放1/2
        THIRDQUARTILE(7),//播放3/4
        MUTE(8),//静音上报
        UNMUTE(9),//取消静音上报
        ERROR(10),//播放错误上报
        RESUME(11),//重新播放上报
        FULL_SCREEN(12),//全屏播放
        EXIT_FULL_SCREEN(13),//退出全屏
        IMPRESSION(14),//曝光上报
        START(15),//开始时上报
        CLOSE(16),//关闭上报
        CLICK_TRACKING(17),//点击上报
        COMPANION_CREATE_VIEW(20),//创建视图
        COMPANION_CLICK_TRACKING(21),//点击上报
        PROGRESS(22),
        SKIP(23);

        /**
         * Maps a VAST tracking event name to its constant with case-sensitive matching, so "Start"
         * gives null, as do null, empty and unknown names. SHOW, PUSH_BACK and
         * COMPANION_CREATE_VIEW have no name here and are never returned.
         */
        static public ReportEvent getEvent(String key) {
            if (TextUtils.isEmpty(key))
                return null;

            if ("creativeView".equals(key)) {
                return CREATE_VIEW;
            } else if ("start".equals(key)) {
                return START;
            } else if ("firstQuartile".equals(key)) {
                return FIRSTQUARTILE;
            } else if ("midpoint".equals(key)) {
                return MIDPOINT;
            } else if ("thirdQuartile".equals(key)) {
                return THIRDQUARTILE;
            } else if ("complete".equals(key)) {
                return PLAY_COMPLETE;
            } else if ("close".equals(key)) {
                return CLOSE;
            } else if ("pause".equals(key)) {
                return PAUSE;
            } else if ("resume".equals(key)) {
                return RESUME;
            } else if ("mute".equals(key)) {
                return MUTE;
            } else if ("unmute".equals(key)) {
                return UNMUTE;
            } else if ("fullscreen".equals(key)) {
                return FULL_SCREEN;
            } else if ("exitFullscreen".equals(key)) {
                return EXIT_FULL_SCREEN;
            } else if ("ClickTracking".equals(key)) {
                return CLICK_TRACKING;
            } else if ("Error".equals(key)) {
                return ERROR;
            } else if ("Impression".equals(key)) {
                return IMPRESSION;
            } else if ("CompanionClickTracking".equals(key)) {
                return COMPANION_CLICK_TRACKING;
            } else if ("progress".equals(key)) {
                return PROGRESS;
            } else if ("skip".equals(key)) {
                return SKIP;
            }

            return null;
        }

        /**
         * The value sent in picks reports, which is not the ordinal: PROGRESS is the twenty-first
         * constant (ordinal 20) but carries 22.
         */
        private final int order;

        ReportEvent(int order) {
            this.order = order;
        }
    }

    /**
     * Set in the constructor, which throws if it is null, so the later null checks on it never
     * trigger for a constructed agent.
     */
    private VastModel mVastModel;

    private String mDownloadText;
    private boolean mIsFullScreen;
    private boolean mIsPause;
    private boolean mIsEnd;
    private boolean mIsMute = true;
    private boolean mIsSmallViewShow;
    private boolean mIsSmallViewPause = true;
    private boolean mIsNeedReportResume = false;
    private boolean mNotReportFullScreenResume = false;
    private VastModel.CompanionAds mCompanionAds;
    private int mPlayTime;
    private int mDuration;
    private String mAdPosId = "";
    private Ad mAd;
    private String loadPkg;
    /**
     * Each isReport flag records that an event has already been sent, so reportEvent and its
     * siblings can drop repeats. reset does not clear these flags, so they last for the life of
     * the agent.
     */
    private boolean isReportCreativeView;
    private boolean isReportSkip;
    private boolean isReportMute;
    private boolean isReportUnMute;
    private boolean isReportFullScreen;
    private boolean isReportExitFullScreen;
    private boolean isReportResume;
    private boolean isReportPause;
    private boolean isReportMidpoint;
    private boolean isReportFirstQuartile;
    private boolean isReportThirdQuartile;
    private boolean isReportComCreativeView;
    private boolean isReportClicked;
    private boolean isReportShow;
    private boolean isReportOver;
    private boolean isReportViewStart;
    /**
     * False when the ad's base64 html decodes to XML; it then suppresses every picks report and
     * the "view" report in reportShow.
     */
    private boolean mNeedReportPicksEvent = true;
    /**
     * Read and written only inside the UI-thread runnable of reportShow, so onViewShow reaches the
     * listener at most once.
     */
    private boolean callbackShow = false;

    /**
     * If the model has no Ad, mAdPosId stays "" and picks reporting stays on.
     */
    public VastAgent(VastModel vastModel) {
        this.mVastModel = vastModel;

        if (null == vastModel) {
            throw new IllegalStateException("the vast model is null, please check");
        }

        mAd = vastModel.getAd();
        if (null != mAd) {
            mAdPosId = mAd.getPosid();
            mNeedReportPicksEvent = !VastUtils.isXmlData(VastUtils.getStringFromBase64(mAd.getHtml()));
        }
    }

    /**
     * True only when an Ad exists and its mtType equals 1; with no Ad it is false.
     */
    public boolean isDownLoadOffer() {
        if (mAd != null && mAd.getMtType() == 1) {
            return true;
        }

        return false;
    }

    public String getDownloadNum() {
        return mDownloadText;
    }

    public VastModel getVastModel() {
        return mVastModel;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public void setPause(boolean isPause) {
        mIsPause = isPause;
    }

    public void setIsEnd(boolean isEnd, int progress, boolean isWebReport) {
        // mIsEnd latches. Once true, later calls are ignored until reset clears it. Completion is
        // reported only for web-reported ends, and at most once, because isReportOver stays set.
        if (!mIsEnd) {
            mIsEnd = isEnd;
            if (isEnd && isWebReport && !isReportOver) {
                reportEvent(VastAgent.ReportEvent.PLAY_COMPLETE, progress, progress);
                // The completion callback is posted to the UI thread, so the caller may be on any
                // thread.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mFeedItemProxyListener) {
                            mFeedItemProxyListener.onVideoComplete();
                        }
                    }
                });
                // reportEvent checks isReportOver but never sets it, so this line is what keeps a
                // second web-reported end from sending completion again.
                isReportOver = true;
            }
        }
    }

    public int getPlayTime() {
        return mPlayTime;
    }

    public void setPlayTime(int time) {
        this.mPlayTime = time;
    }

    /**
     * An ad that ended and was then paused reads as not ended.
     */
    public boolean isEnd() {
        return mIsEnd && !mIsPause;
    }

    public void setDownloadNum(String downloadNum) {
        mDownloadText = downloadNum;
    }

    public boolean isMute() {
        return mIsMute;
    }

    public void setIsMute(boolean isMute) {
        mIsMute = isMute;
    }

    public boolean isSmallViewShow() {
        return mIsSmallViewShow;
    }

    public void setIsSmallViewShow(boolean isSmallViewShow) {
        mIsSmallViewShow = isSmallViewShow;
    }

    public boolean isSmallViewPause() {
        return mIsSmallViewPause;
    }

    public void setSmallViewPause(boolean isSmallViewPause) {
        mIsSmallViewPause = isSmallViewPause;
    }

    public VastModel.CompanionAds getReportCompanionAd() {
        return mCompanionAds;
    }

    public void setReportCompanionAd(VastModel.CompanionAds companionAds) {
        mCompanionAds = companionAds;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public boolean isNeedReportResume() {
        return mIsNeedReportResume;
    }

    public void setIsNeedReportResume(boolean isNeedReportResume) {
        mIsNeedReportResume = isNeedReportResume;
    }

    public boolean notReportFullScreenResume() {
        return mNotReportFullScreenResume;
    }

    public void setNotReportFullScreenResume(boolean notReportFullScreenResume) {
        mNotReportFullScreenResume = notReportFullScreenResume;
    }

    /**
     * Fires each PROGRESS tracking URL once, when playback reaches its offset. VastUtils converts
     * the offset against duration, and offsets outside 0..duration are skipped. For example, with
     * duration 30000 and an offset resolving to 10000, progress 9500 sends nothing, while 10200
     * sends the URL with CONTENTPLAYHEAD 10200 and marks it reported. These URLs go straight to
     * Networking.get, without the device suffix the static reportUrls adds.
     */
    public void reportLinearTrackingUrlByProgress(int duration, long progress) {
        if (null == mVastModel) {
            return;
        }

        List<VastModel.LinearTracking> trackings = mVastModel.getMapLinearTracking().get(ReportEvent.PROGRESS);
        if (null != trackings) {

            for (int i = 0; i < trackings.size(); i++) {
                VastModel.LinearTracking tracking = trackings.get(i);

                long off = VastUtils.getProgressOffsetMillisecond(duration, tracking.getOffset());
                if (off >= 0 && off <= duration && progress >= off) {
                    if (!tracking.isReport()) {
                        String url = tracking.getTrackingUrl();
                        url = url.replace("{DURATION}", String.valueOf(duration));
                        if (progress > duration) {
                            Logger.i("ADSDK","vast:playtime is big than video duration");
                        }
                        //正常播放上报，不应该出现播放器时间大于定义的视频时长的情况
                        long playHead = Math.min(duration, progress);
                        url = url.replace("{CONTENTPLAYHEAD}", String.valueOf(playHead))
                                .replace("{CACHEBUSTING}", VastUtils.getRandomNum()).replace("{TIMESTAMP}", String.valueOf(System.currentTimeMillis() / 1000));
                        // With no lock package set, any {LOCKPKG} placeholder stays in the URL as
                        // literal text.
                        if (!TextUtils.isEmpty(loadPkg)) {
                            url = url.replace("{LOCKPKG}", this.loadPkg);
                        }
                        Networking.get(url);
                        tracking.setReport(true);
                    }
                }
            }
        }
    }

    /**
     * The package name is substituted for {LOCKPKG} in tracking URLs and sent as the lockpkg extra
     * in picks and view reports.
     */
    public void setLockPkg(String pkgName) {
        this.loadPkg = pkgName;
    }

    public void setFeedItemProxyListener(FeedItemProxyListener listener) {
        this.mFeedItemProxyListener = listener;
    }

    /**
     * The listener is read when the posted runnable runs, not when it is posted, so a listener set
     * in between still receives the click.
     */
    private void callBackClicked() {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mFeedItemProxyListener) {
                    mFeedItemProxyListener.onLearnMoreClick();
                }
            }
        });
    }

    /**
     * Same as the four-argument form with enabledUrl true, so CLICK_TRACKING also fires the click
     * callback.
     */
    public void reportEvent(ReportEvent event, int totalTime, long currentPlayPosition) {
        reportEvent(event, totalTime, currentPlayPosition, true);
    }

    /**
     * Works in three stages: drop one-shot events already sent, back-fill earlier milestones, then
     * send URLs, set the flag and send the picks report. Events with no guard here, such as START,
     * IMPRESSION, CLOSE, ERROR, CLICK_TRACKING and PROGRESS, are sent on every call.
     */
    public void reportEvent(ReportEvent event, int totalTime, long currentPlayPosition, boolean enabledUrl) {

        if (event == ReportEvent.CREATE_VIEW && isReportCreativeView) {
            return;
        }

        if (event == ReportEvent.SKIP && isReportSkip) {
            return;
        }

        if (event == ReportEvent.MUTE && isReportMute) {
            return;
        }

        if (event == ReportEvent.UNMUTE && isReportUnMute) {
            return;
        }

        if (event == ReportEvent.FULL_SCREEN && isReportFullScreen) {
            return;
        }

        if (event == ReportEvent.EXIT_FULL_SCREEN && isReportExitFullScreen) {
            return;
        }

        if (event == ReportEvent.RESUME && isReportResume) {
            return;
        }

        if (event == ReportEvent.PAUSE && isReportPause) {
            return;
        }

        //进度上报前需要先上报start
        if (event == ReportEvent.FIRSTQUARTILE) {
            // FIRSTQUARTILE first forces reportShow at playtime 0, which sends CREATE_VIEW, START
            // and IMPRESSION if they are missing.
            if (!isReportShow) {
                reportShow(totalTime, 0);
            }

            if (isReportFirstQuartile) {
                return;
            }
        }

        if (event == ReportEvent.MIDPOINT) {
            if (!isReportFirstQuartile) {
                this.reportEvent(ReportEvent.FIRSTQUARTILE, totalTime, (int) (0.25f * totalTime), enabledUrl);
            }

            if (isReportMidpoint) {
                return;
            }
        }

        // Back-filling recurses downward. With totalTime 20000, a first THIRDQUARTILE call sends
        // MIDPOINT at 10000, which sends FIRSTQUARTILE at 5000, which triggers reportShow.
        // Trackers therefore see creative view, start, impression and the quartiles in order
        // before this event's own URLs.
        if (event == ReportEvent.THIRDQUARTILE) {
            if (!isReportMidpoint) {
                this.reportEvent(ReportEvent.MIDPOINT, totalTime, (int) (0.5f * totalTime), enabledUrl);
            }

            if (isReportThirdQuartile) {
                return;
            }
        }

        if (event == ReportEvent.PLAY_COMPLETE) {
            if (!isReportThirdQuartile) {
                this.reportEvent(ReportEvent.THIRDQUARTILE, totalTime, (int) (0.75f * totalTime), enabledUrl);
            }

            // PLAY_COMPLETE is dropped only once setIsEnd has set isReportOver, so a direct call
            // before that still sends completion.
            if (isReportOver) {
                return;
            }
        }

        reportUrls(event, totalTime, currentPlayPosition);
        if (event == ReportEvent.SKIP) {
            isReportSkip = true;
        }

        if (event == ReportEvent.MUTE) {

            isReportMute = true;
        }

        if (event == ReportEvent.UNMUTE) {

            isReportUnMute = true;
        }

        if (event == ReportEvent.FULL_SCREEN) {

            isReportFullScreen = true;
        }

        if (event == ReportEvent.EXIT_FULL_SCREEN) {

            isReportExitFullScreen = true;
        }

        if (event == ReportEvent.CREATE_VIEW) {

            isReportCreativeView = true;
        }

        if (event == ReportEvent.MIDPOINT) {
            isReportMidpoint = true;
        }

        if (event == ReportEvent.FIRSTQUARTILE) {
            isReportFirstQuartile = true;
        }

        if (event == ReportEvent.THIRDQUARTILE) {
            isReportThirdQuartile = true;
        }

        // PAUSE and RESUME clear each other's flag, so they alternate rather than fire once:
        // pause, pause sends one pause, while pause, resume, pause sends all three.
        if (event == ReportEvent.RESUME) {
            isReportPause = false;
            isReportResume = true;
        }

        if (event == ReportEvent.PAUSE) {
            isReportResume = false;
            isReportPause = true;
        }

        // enabledUrl only gates this listener callback; the click URLs and the picks report are
        // sent either way.
        if (event == ReportEvent.CLICK_TRACKING && enabledUrl) {
            callBackClicked();
        }

        // Runs for every event that passed the guards, including back-filled quartiles and the
        // START and IMPRESSION sent by reportShow.
        if (mNeedReportPicksEvent) {
            //picks reports
            reportPicks(event, false, totalTime, currentPlayPosition);
        }
    }

    /**
     * May stay null; every use checks it inside a UI-thread runnable.
     */
    private FeedItemProxyListener mFeedItemProxyListener;

    /**
     * Fills the DURATION, CONTENTPLAYHEAD, CACHEBUSTING, TIMESTAMP and LOCKPKG placeholders in the
     * event's URLs from the model map, then hands them to the static overload for the device
     * suffix. An event with no URL list sends nothing.
     */
    private void reportUrls(ReportEvent event, int totalTime, long currentPlayPosition) {
        if (null == mVastModel) {
            return;
        }

        List<String> urls = mVastModel.getReportEventUrls().get(event);

        if (null != urls && urls.size() > 0) {
            List<String> reportUrls = new ArrayList<String>();
            for (String url : urls) {
                url = url.replace("{DURATION}", String.valueOf(totalTime));
                if (currentPlayPosition > totalTime) {
                    Logger.i("ADSDK","vast:playtime is big than video duration");
                }
                //正常播放上报，不应该出现播放器时间大于定义的视频时长的情况，如果出现则为异常数据
                long playHead = Math.min(currentPlayPosition, totalTime);
                url = url.replace("{CONTENTPLAYHEAD}", String.valueOf(playHead))
                        .replace("{CACHEBUSTING}", VastUtils.getRandomNum())
                        .replace("{TIMESTAMP}", String.valueOf(System.currentTimeMillis() / 1000));
                if (!TextUtils.isEmpty(loadPkg)) {
                    url = url.replace("{LOCKPKG}", this.loadPkg);
                }
                reportUrls.add(url);
            }

            reportUrls(reportUrls);
        }
    }

    /**
     * Builds one query suffix per call: bud with the URL-encoded package name, left empty if
     * encoding throws; mod from the model system property, falling back to "unknow"; osv as the
     * SDK level; and a fixed sv value. ReportFactory.addParams joins the suffix to each URL before
     * the GET. A null or empty list sends nothing.
     */
    public static void reportUrls(List<String> vastUrls) {
        if (null == vastUrls || vastUrls.isEmpty()) {
            return;
        }

        StringBuffer report = new StringBuffer();
        try {
            report.append("bud=").append(URLEncoder.encode(Commons.getPackageName(AdSdk.getContext()),"UTF-8"));
        } catch (Exception e) {
        }
        report.append("&mod=").append(Commons.getSystemPropertyOrModel("ro.product.model", "unknow"));
        report.append("&osv=").append(Build.VERSION.SDK_INT);
        report.append("&sv=").append("1.0.20");

        String reportSuffix = report.toString();

        for (String report_url : vastUrls) {
            String url = ReportFactory.addParams(report_url, reportSuffix);
            Networking.get(url);
        }
    }

    /**
     * Companion URLs are sent as stored, with no macro filling, and only CREATE_VIEW is guarded
     * against repeats. CLICK_TRACKING also sends the linear click URLs with duration and playhead
     * 0 but fires no listener, while COMPANION_CLICK_TRACKING fires onLearnMoreClick.
     */
    public void reportComEvent(ReportEvent event) {
        if (event == ReportEvent.CREATE_VIEW && isReportComCreativeView) {
            return;
        }

        if (null != mCompanionAds) {
            List<String> urls = mCompanionAds.getCompanionReportUrls().get(event);

            if (null != urls && urls.size() > 0) {
                reportUrls(urls);
            }
        }

        if (event == ReportEvent.CLICK_TRACKING) {
            reportUrls(event, 0, 0L);
            isReportClicked = true;
        }

        if (event == ReportEvent.COMPANION_CLICK_TRACKING) {
            callBackClicked();
        }

        if (event == ReportEvent.CREATE_VIEW) {
            isReportComCreativeView = true;
        }

        if (mNeedReportPicksEvent) {
            //picks
            if (mPlayTime >= 0) {
                // Uses the duration and play time recorded through the setters, since this method
                // takes no timing arguments, and skips the report when the play time is negative.
                reportPicks(event, true, mDuration, mPlayTime);
            }
        }

    }

    /**
     * Nothing is sent when duration is negative. Clicks go out as VAST_CLICK with event "0", and
     * everything else as VAST_PLAY with the event's order: MIDPOINT sends "6", and a companion
     * CREATE_VIEW sends "20" instead of "0".
     */
    public void reportPicks(ReportEvent event, boolean appliesToCompanionAds, int duration, long playtime) {
        if (duration < 0) {
            return;
        }

        boolean isClick = (event == ReportEvent.CLICK_TRACKING);
        Map<String, String> extra = new HashMap<>();
        extra.put("duration", String.valueOf(duration));
        extra.put("playtime", String.valueOf(playtime));

        if (!TextUtils.isEmpty(loadPkg)) {
            extra.put("lockpkg", this.loadPkg);
        }

        if (isClick) {
            extra.put("event", "0");
        } else if (event == ReportEvent.CREATE_VIEW) {
            extra.put("event", appliesToCompanionAds ? String.valueOf(ReportEvent.COMPANION_CREATE_VIEW.order) : String.valueOf(ReportEvent.CREATE_VIEW.order));
        } else {
            extra.put("event", String.valueOf(event.order));
        }

        ReportFactory.report(isClick ? ReportFactory.VAST_CLICK : ReportFactory.VAST_PLAY,
                mVastModel.getAd(), mAdPosId,
                null, extra);
    }

    /**
     * Runs once per agent. The CREATE_VIEW, START and IMPRESSION back-fill happens only when
     * playtime is 0, so reportShow(15000, 3000) sends just the view report and the SHOW picks
     * report.
     */
    public void reportShow(final int duration, final int playtime) {
        if (isReportShow) {
            return;
        }

        if (playtime == 0) {
            //确保播放顺序
            if (!isReportCreativeView) {
                reportEvent(ReportEvent.CREATE_VIEW, duration, (long) playtime);
            }
            if (!isReportViewStart) {
                // reportEvent has no guard for START or IMPRESSION, so this flag is what keeps
                // that pair to a single send.
                isReportViewStart = true;
                reportEvent(ReportEvent.START, duration, 0);
                reportEvent(ReportEvent.IMPRESSION, duration, 0);
            }
        }

        if (mNeedReportPicksEvent) {
            //曝光上报
            Map<String, String> extra = new HashMap<>();
            if (!TextUtils.isEmpty(loadPkg)) {
                extra.put("lockpkg", this.loadPkg);
            }

            // When no lock package is set, the extras map is passed as null rather than empty.
            ReportFactory.report("view", mAd, mAdPosId, "", extra.isEmpty() ? null : extra);
            //picks
            reportPicks(ReportEvent.SHOW, false, duration, playtime);
        }

        isReportShow = true;
        // isReportShow is set before posting, so a second reportShow returns early; callbackShow
        // adds a UI-thread guard on the callback itself.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // notify the listener only once
                if (!callbackShow) {
                    callbackShow = true;
                    if (null != mFeedItemProxyListener) {
                        mFeedItemProxyListener.onViewShow();
                    }
                }
            }
        });
    }

    /**
     * 重置所有进度上报的状态
     */
    private void setProgressNoReport() {
        // Clears the reported mark on every PROGRESS tracking so that
        // reportLinearTrackingUrlByProgress would fire each one again.
        if (null == mVastModel) {
            return;
        }
        List<VastModel.LinearTracking> trackings = mVastModel.getMapLinearTracking().get(ReportEvent.PROGRESS);
        if (null != trackings) {
            for (int i = 0; i < trackings.size(); i++) {
                VastModel.LinearTracking tracking = trackings.get(i);
                tracking.setReport(false);
            }
        }
    }

    /**
     * Opens or downloads the ad's target through MarketUtils with the label "vast_click", and does
     * nothing when the ad or context is null. It sends no click tracking of its own.
     */
    public void goTargetUrl(Context context) {
        Ad ad = mVastModel.getAd();
        if (ad != null && context != null) {
            MarketUtils.openOrDownloadAdNoDialog(context, ad.getPosid(), ad, "", null, "vast_click");
        }
    }

    /**
     * Clears play time, pause and end, so setIsEnd can latch again. The one-shot flags and
     * isReportOver are kept, so a replay does not resend quartiles or completion.
     */
    public void reset(boolean isSmallViewPause) {
        mPlayTime = 0;
        mIsPause = false;
        mIsEnd = false;
    }

    /**
     * Static and independent of any agent state, so it can report failures for a model without an
     * agent. Empty URLs are skipped, and every ERRORCODE in the rest is replaced, so code 400
     * turns ERRORCODE into 400. The results then get the device suffix from the static reportUrls.
     */
    public static void reportError(VastModel model, int code) {
        if (null != model) {
            List<String> errorUrls = model.getReportEventUrls().get(ReportEvent.ERROR);
            if (null != errorUrls && errorUrls.size() > 0) {
                List<String> replaceUrls = new ArrayList<>();
                for (int j = 0; j < errorUrls.size(); j++) {
                    String url = errorUrls.get(j);
                    if (!TextUtils.isEmpty(url)) {
                        replaceUrls.add(url.replaceAll("ERRORCODE", String.valueOf(code)));
                    }
                }

                reportUrls(replaceUrls);
            }
        }
    }
}
