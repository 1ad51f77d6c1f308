/*
 * Holds one parsed VAST ad: its text fields, media files, companion ads and tracking urls, plus
 * the exchange Ad it came in. VastXmlParse fills it through the setters and keeps its place in the
 * document in the section flags. The two tracking maps are created once and filled in place
 * through their getters. getVideoUrl picks the file to fetch through getBestMediaFile, which reads
 * mAd for orientation; VCAdMaterialLoader therefore calls setAd before getVideoUrl.
 */
package com.sdk.imp;

import android.content.Context;

import com.sdk.imp.VastAgent.ReportEvent;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One VAST ad as VastXmlParse reads it (through its wrappers, whose tracking urls add up here),
 * with the exchange's ad it came in.
 */
public class VastModel {
    /**
     * Read only by getBestMediaFile; while null, the portrait branch is used.
     */
    private Ad mAd;
    private String mId;
    private String mVastTag;
    private String mVastAdTagUrl;
    private boolean mIsWrapperType;
    private int mWrapperFrequency;
    private String mAdTitle;
    private String mDescription;
    private String mButtonTxt;
    private String mDownloadNum;
    private double mRating;
    private String mIconUrl;
    private String mClickThrough;
    private String mMType;
    private String mDeepLink;
    private long mDuration;
    private boolean mIsUsed;
    private List<MediaFile> mMediaFiles;
    private List<CompanionAds> mCompanionAds;
    /**
     * Final and never replaced; callers add lists to the map returned by getMapLinearTracking.
     */
    private final Map<ReportEvent, List<LinearTracking>> mMapLinearTracking = new HashMap<>();
    /**
     * Also final; urls go in through the map that getReportEventUrls returns.
     */
    private final Map<ReportEvent, List<String>> mReportEventUrls = new HashMap<>();
    // the section of the document being read
    private boolean mLinearParsing;
    /**
     * Like mLinearParsing, each flag is only set and read through its accessors; nothing else in
     * VastModel uses them.
     */
    private boolean mIconParsing;
    private boolean mCompanionParsing;
    private boolean mNonLinearParsing;
    private boolean mExtensionParsing;
    private boolean mAdVerificationParsing;

    /**
     * The file to play: of the files in the ad's orientation (landscape when the ad is wider than
     * tall; all files when none is), the one whose width is nearest the screen's side in that
     * orientation. Null when there is none.
     */
    public MediaFile getBestMediaFile(Context context) {
        // No media list gives null, which getVideoUrl passes on as a null url.
        if (mMediaFiles == null) {
            return null;
        }
        // No ad, or a square one (width equal to height), takes the portrait branch.
        boolean landscape = mAd != null && mAd.getWidth() > mAd.getHeight();
        int width = DeviceUtils.getScreenWidth(context);
        int height = DeviceUtils.getScreenHeight(context);
        // side is the screen's long side for landscape and its short side for portrait: a
        // 1080x2340 screen gives 2340 in landscape and 1080 in portrait.
        int side = landscape ? Math.max(width, height) : Math.min(width, height);
        MediaFile best = null;
        for (MediaFile file : mMediaFiles) {
            // The strict less-than keeps the earlier file on a tie, so list order breaks ties.
            if (best == null || distance(file, landscape, side) < distance(best, landscape, side)) {
                best = file;
            }
        }
        return best;
    }

    /**
     * A file in the other orientation comes after every file in this one.
     */
    private static long distance(MediaFile file, boolean landscape, int side) {
        // Example with a portrait card and side 1080. A portrait 720-wide file scores 360; a
        // landscape 1080-wide file scores 4294967296, because the orientation penalty is added
        // before the width gap.
        return (file.mLandscape == landscape ? 0 : 1L << 32) + Math.abs(file.mVideoWidth - side);
    }

    /**
     * Null when getBestMediaFile finds no file, and also when the chosen file's url was never set.
     */
    public String getVideoUrl(Context context) {
        MediaFile file = getBestMediaFile(context);
        return file == null ? null : file.mVideoUrl;
    }

    public Ad getAd() {
        return mAd;
    }

    public void setAd(Ad ad) {
        mAd = ad;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setVastTag(String vastTag) {
        mVastTag = vastTag;
    }

    public String getVastAdTagUrl() {
        return mVastAdTagUrl;
    }

    public void setVastAdTagUrl(String vastAdTagUrl) {
        mVastAdTagUrl = vastAdTagUrl;
    }

    public boolean isWrapperType() {
        return mIsWrapperType;
    }

    public void setIsWrapperType(boolean isWrapperType) {
        mIsWrapperType = isWrapperType;
    }

    public int getWrapperFrequency() {
        return mWrapperFrequency;
    }

    public void setWrapperFrequency(int wrapperFrequency) {
        mWrapperFrequency = wrapperFrequency;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public void setAdTitle(String adTitle) {
        mAdTitle = adTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getButtonTxt() {
        return mButtonTxt;
    }

    public void setButtonTxt(String buttonTxt) {
        mButtonTxt = buttonTxt;
    }

    public String getDownloadNum() {
        return mDownloadNum;
    }

    public void setDownloadNum(String downloadNum) {
        mDownloadNum = downloadNum;
    }

    public double getRating() {
        return mRating;
    }

    /**
     * Text that is no number leaves the rating unset (0).
     */
    public void setRating(String rating) {
        try {
            // The trim accepts padding, so " 4.5 " gives 4.5. A null rating throws
            // NullPointerException, which is a RuntimeException and so also gives 0.
            mRating = Double.parseDouble(rating.trim());
        } catch (RuntimeException e) {
            mRating = 0;
        }
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getClickThrough() {
        return mClickThrough;
    }

    public void setClickThrough(String clickThrough) {
        mClickThrough = clickThrough;
    }

    public void setMType(String mType) {
        mMType = mType;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    /**
     * Milliseconds.
     */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setIsUsed(boolean isUsed) {
        mIsUsed = isUsed;
    }

    /**
     * Returns the stored list itself, so changes made through it change what getBestMediaFile
     * chooses from.
     */
    public List<MediaFile> getMediaFile() {
        return mMediaFiles;
    }

    public void setMediaFile(List<MediaFile> mediaFiles) {
        mMediaFiles = mediaFiles;
    }

    public List<CompanionAds> getCompanionAds() {
        return mCompanionAds;
    }

    public void setCompanionAds(List<CompanionAds> companionAds) {
        mCompanionAds = companionAds;
    }

    /**
     * The live map, not a snapshot: what callers add here stays in the model.
     */
    public Map<ReportEvent, List<LinearTracking>> getMapLinearTracking() {
        return mMapLinearTracking;
    }

    /**
     * The live map as well, keyed by ReportEvent.
     */
    public Map<ReportEvent, List<String>> getReportEventUrls() {
        return mReportEventUrls;
    }

    public boolean isLinearParsing() {
        return mLinearParsing;
    }

    public void setLinearParsing(boolean linearParsing) {
        mLinearParsing = linearParsing;
    }

    public boolean isIconParsing() {
        return mIconParsing;
    }

    public void setIconParsing(boolean iconParsing) {
        mIconParsing = iconParsing;
    }

    public boolean isCompanionParsing() {
        return mCompanionParsing;
    }

    public void setCompanionParsing(boolean companionParsing) {
        mCompanionParsing = companionParsing;
    }

    public boolean isNonLinearParsing() {
        return mNonLinearParsing;
    }

    public void setNonLinearParsing(boolean nonLinearParsing) {
        mNonLinearParsing = nonLinearParsing;
    }

    public boolean isExtensionParsing() {
        return mExtensionParsing;
    }

    public void setExtensionParsing(boolean extensionParsing) {
        mExtensionParsing = extensionParsing;
    }

    public boolean isAdVerificationParsing() {
        return mAdVerificationParsing;
    }

    public void setAdVerificationParsing(boolean adVerificationParsing) {
        mAdVerificationParsing = adVerificationParsing;
    }

    /**
     * A companion ad: its size, its images and its tracking urls by event.
     */
    public class CompanionAds {
        private int mAdWidth;
        private int mAdHeight;
        private String mAdId;
        private List<String> mStaticResourceList;
        /**
         * Final and filled in place through getCompanionReportUrls, one map per companion.
         */
        private final Map<ReportEvent, List<String>> mCompanionReportUrls = new HashMap<>();

        public int getAdWidth() {
            return mAdWidth;
        }

        public void setAdWidth(int adWidth) {
            mAdWidth = adWidth;
        }

        public int getAdHeight() {
            return mAdHeight;
        }

        public void setAdHeight(int adHeight) {
            mAdHeight = adHeight;
        }

        public void setAdId(String adId) {
            mAdId = adId;
        }

        public List<String> getStaticResourceList() {
            return mStaticResourceList;
        }

        public void setStaticResourceList(List<String> staticResourceList) {
            mStaticResourceList = staticResourceList;
        }

        public Map<ReportEvent, List<String>> getCompanionReportUrls() {
            return mCompanionReportUrls;
        }
    }

    /**
     * One video file of the linear ad.
     */
    public static class MediaFile {
        private int mBitrate;
        private int mVideoWidth;
        private int mVideoHeight;
        private boolean mScalable;
        private boolean mMaintainAspectRatio;
        private String mDelivery;
        private String mId;
        private boolean mURLAvailable;
        private String mVideoType;
        private String mVideoUrl;
        private String mEncode;
        private boolean mLandscape;

        public void setBitrate(int bitrate) {
            mBitrate = bitrate;
        }

        public int getVideoWidth() {
            return mVideoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            mVideoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return mVideoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            mVideoHeight = videoHeight;
        }

        public void setScalable(boolean scalable) {
            mScalable = scalable;
        }

        public void setMaintainAspectRatio(boolean maintainAspectRatio) {
            mMaintainAspectRatio = maintainAspectRatio;
        }

        public void setDelivery(String delivery) {
            mDelivery = delivery;
        }

        public void setId(String id) {
            mId = id;
        }

        public void setURLAvailable(boolean urlAvailable) {
            mURLAvailable = urlAvailable;
        }

        public void setVideoType(String videoType) {
            mVideoType = videoType;
        }

        public void setVideoUrl(String videoUrl) {
            mVideoUrl = videoUrl;
        }

        public void setEncode(String encode) {
            mEncode = encode;
        }

        public void setLandscape(boolean landscape) {
            mLandscape = landscape;
        }
    }

    /**
     * A tracking url of the linear ad; a progress one fires once the playhead reaches its offset.
     */
    public static class LinearTracking {
        private String mEvent;
        /**
         * Kept as the text read from the document; this class does not interpret it.
         */
        private String mOffset;
        private String mTrackingUrl;
        private boolean mReport;

        public void setEvent(String event) {
            mEvent = event;
        }

        public String getOffset() {
            return mOffset;
        }

        public void setOffset(String offset) {
            mOffset = offset;
        }

        public String getTrackingUrl() {
            return mTrackingUrl;
        }

        public void setTrackingUrl(String trackingUrl) {
            mTrackingUrl = trackingUrl;
        }

        public boolean isReport() {
            return mReport;
        }

        public void setReport(boolean report) {
            mReport = report;
        }
    }
}
