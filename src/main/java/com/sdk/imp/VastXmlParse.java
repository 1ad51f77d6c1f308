/*
 * Turns a VAST ad response, given either as XML text or as a URL to fetch, into a VastModel and
 * reports the outcome to a listener. parseXml sends a start report and moves the work to the IO
 * thread. URL input is fetched with Networking and its body parsed, and a Wrapper response is
 * followed to its VASTAdTagURI, reusing one model so tracking URLs from every level collect in it.
 * The pull-parser loop in parse routes each start tag through fillStart, which passes it to the
 * section handler picked by flags the model holds, while fillEnd clears those flags on closing
 * tags. Every path ends in notifyResult, which sends an end report and posts success or failure to
 * the UI thread. setAd must be called before parseXml because both reports read the Ad.
 */
package com.sdk.imp;

import android.text.TextUtils;
import android.util.Log;

import com.sdk.api.AdSdk;
import com.sdk.api.InternalAdError;
import com.sdk.imp.VastAgent.ReportEvent;
import com.sdk.imp.VastModel.CompanionAds;
import com.sdk.imp.VastModel.LinearTracking;
import com.sdk.imp.VastModel.MediaFile;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Logger;
import com.sdk.utils.Networking;
import com.sdk.utils.ThreadHelper;

import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VastXmlParse {

	private static final String OMID = "omid";

	public static String TAG = "BrandFeedItemAd";

	/**
	 * Callbacks are posted to the UI thread by notifyLoadResult; on failure the model may be
	 * partly filled, and the error passed is never null.
	 */
	public static interface IParseVastListener {
		void parseSuccess(VastModel model);

		void parseFail(VastModel model, InternalAdError errorCode,
				int vastErrorCode);
	}

	/**
	 * Holds the last error recorded by parse or fillLinear, and notifyResult overwrites it;
	 * parseVastXmlFollowingWrapperIO reads it to say why parse returned null, so it is shared
	 * across calls on one instance.
	 */
	private InternalAdError adError;

	private Ad mAd;

	/**
	 * The Wrapper count is checked before each parse and counts 0 through 5 pass, so up to six
	 * wrapper documents are parsed and the seventh fetched document is refused with
	 * WRAPPER_LIMIT_ERROR.
	 */
	private static final int WRAPPER_FREQUENCY = 5;

	/**
	 * Groups LinearTracking entries by event and creates an event's list on first use, so repeated
	 * Tracking tags for one event keep all their entries in order.
	 */
	private void appendLinearTracking(VastModel model,
			ReportEvent event, LinearTracking tracking) {
		List<LinearTracking> trackingList = model
				.getMapLinearTracking().get(
						event);
		if (trackingList == null) {
			trackingList = new ArrayList<LinearTracking>();
			model.getMapLinearTracking().put(event,
					trackingList);
		}
		trackingList.add(tracking);
	}

	/**
	 * Uses the same lazy grouping for bare URLs in the model's report map; an empty URL is stored
	 * as given.
	 */
	private void appendList(VastModel model, ReportEvent event, String url) {
		List<String> reportUrl = model.getReportEventUrls().get(event);
		if (reportUrl == null) {
			reportUrl = new ArrayList<String>();
			model.getReportEventUrls().put(event, reportUrl);
		}
		reportUrl.add(url);
	}

	private boolean fillAdVerifications(VastModel model, XmlPullParser parser, String name) throws Exception{
		if ("JavaScriptResource".equals(name)) {
		}

		return true;
	}

	/**
	 * Builds a companion from the opening tag's attributes only. Width and height are kept only
	 * when they are all digits, so "300px" or "-1" leaves the default, and a digit string too long
	 * for an int throws, which parse turns into EXCEPTION_ERROR.
	 */
	private CompanionAds fillCompanionAd(XmlPullParser parser)
			throws Exception {
		CompanionAds companionAds = new VastModel().new CompanionAds();
		String adWidth = parser.getAttributeValue(null, "width");
		String adHeight = parser.getAttributeValue(null, "height");
		String adId = parser.getAttributeValue(null, "id");

		if (!TextUtils.isEmpty(adWidth) && adWidth.matches("[0-9]+")) {
			companionAds.setAdWidth(Integer.parseInt(adWidth));
		}

		if (!TextUtils.isEmpty(adHeight) && adHeight.matches("[0-9]+")) {
			companionAds.setAdHeight(Integer.parseInt(adHeight));
		}

		if (!TextUtils.isEmpty(adId)) {
			companionAds.setAdId(adId);
		}

		return companionAds;
	}

	/**
	 * Each Companion goes to the head of the list, so the StaticResource and tracking tags that
	 * follow attach to element 0, the companion opened most recently. The final list is therefore
	 * in reverse document order, and children that arrive before any Companion are dropped.
	 */
	private boolean fillCompanionAds(VastModel model, XmlPullParser parser,
			String name) throws Exception {
		if ("Companion".equals(name)) {
			List<CompanionAds> companionAdsList = model.getCompanionAds();
			if (companionAdsList == null) {
				companionAdsList = new ArrayList<CompanionAds>();
			}

			CompanionAds companionAds = fillCompanionAd(parser);
			if (companionAds != null) {
				companionAdsList.add(0, companionAds);
			}
			model.setCompanionAds(companionAdsList);
		}

		else if ("StaticResource".equals(name)) {
			List<CompanionAds> companionAdsList = model.getCompanionAds();
			if (companionAdsList != null && companionAdsList.size() > 0) {
				List<String> staticResourceUrlList = companionAdsList.get(0)
						.getStaticResourceList();

				if (staticResourceUrlList == null) {
					staticResourceUrlList = new ArrayList<String>();
				}

				String url = parser.nextText();
				if (!TextUtils.isEmpty(url)) {
					// Resources are also inserted at the head, so several of them end up reversed.
					staticResourceUrlList.add(0, url);
					companionAdsList.get(0).setStaticResourceList(
							staticResourceUrlList);
				}
			}

		} else if ("Tracking".equals(name) || "CompanionClickTracking".equals(name)) {
			String reportEvent = null;
			if ("Tracking".equals(name)) {
				reportEvent = parser.getAttributeValue(null, "event");
			} else if ("CompanionClickTracking".equals(name)) {
				// Click tracking has no event attribute, so the tag name itself is the key passed
				// to ReportEvent.
				reportEvent = name;
			}
			String reportUrl = parser.nextText();

			ReportEvent event = ReportEvent.getEvent(reportEvent);
			List<CompanionAds> companionAdsList = model.getCompanionAds();
			if (companionAdsList != null && companionAdsList.size() > 0) {
				
				List<String> urls = companionAdsList.get(0)
						.getCompanionReportUrls().get(event);
				if (urls == null) {
					urls = new ArrayList<String>();
					companionAdsList.get(0).getCompanionReportUrls()
							.put(event, urls);
				}
				urls.add(reportUrl);
			}
		}

		return true;
	}

	/**
	 * Runs for each closing tag the loop sees; tags read with nextText have their closing tag
	 * consumed there and never reach this method. Inside Linear with icon mode on, the next
	 * closing tag only turns icon mode off: for <Icon><StaticResource>u</StaticResource></Icon>
	 * that is </Icon>.
	 */
	private void fillEnd(VastModel model, XmlPullParser parser) {
		String name = parser.getName();
		if (model.isLinearParsing() && model.isIconParsing()) {
			model.setIconParsing(false);
			return;
		}

		if ("Linear".equals(name)) {
			model.setLinearParsing(false);
		} else if ("CompanionAds".equals(name)) {
			model.setCompanionParsing(false);
		} else if ("NonLinearAds".equals(name)) {
			model.setNonLinearParsing(false);
		} else if ("Extensions".equals(name)) {
			model.setExtensionParsing(false);
		} else if ("AdVerifications".equals(name)) {
			model.setAdVerificationParsing(false);
		}
	}

	/**
	 * Reads the text fields under Extensions. A Button counts only when its name attribute is
	 * "orion"; other buttons are skipped.
	 */
	private boolean fillExtensions(VastModel model, XmlPullParser parser,
			String name) throws Exception {

		if ("MType".equals(name)) {
			model.setMType(parser.nextText());
		} else if ("DeepLink".equals(name)) {
			model.setDeepLink(parser.nextText());
		} else if ("Button".equals(name)) {
			String attr = parser.getAttributeValue(null, "name");
			if("orion".equals(attr)){
				model.setButtonTxt(parser.nextText());
			}
		}else if ("Rating".equals(name)) {
			model.setRating(parser.nextText());
		} else if ("DownloadNum".equals(name)) {
			model.setDownloadNum(parser.nextText());
		}

		return true;
	}

	/**
	 * Handles tags under Linear. After Icon, only StaticResource is read until fillEnd clears icon
	 * mode, so a Tracking or MediaFile inside an icon never reaches the branches below. This
	 * method returns false only for a Duration that is too long, and parse then discards the
	 * model.
	 */
	private boolean fillLinear(VastModel model, XmlPullParser parser,
			String name) throws Exception {
		if ("Icon".equals(name)) {
			model.setIconParsing(true);
		} else if (model.isIconParsing()) {
			if ("StaticResource".equals(name)) {
				model.setIconUrl(parser.nextText());
			}
		} else if ("Tracking".equals(name)) {
			return fillTrackingData(model, parser);
		} else if ("ClickThrough".equals(name)) {
			String url = parser.nextText();
			if (!TextUtils.isEmpty(url)) {
				model.setClickThrough(url.trim());
			}

		} else if ("ClickTracking".equals(name)) {
			appendList(model, ReportEvent.getEvent(name),
					parser.nextText());
		} else if ("MediaFile".equals(name)) {
			List<MediaFile> mediaList = model.getMediaFile();
			if (mediaList == null) {
				mediaList = new ArrayList<MediaFile>();
			}

			MediaFile mediaFile = fillMediaFile(parser);
			if (mediaFile != null) {
				mediaList.add(mediaFile);
			}
			// The list is set back even when this file was rejected, so an unsupported MediaFile
			// can leave an empty list on the model.
			model.setMediaFile(mediaList);
		} else if ("Duration".equals(name)) {
			try {
				String durationStr = parser.nextText().trim();
				SimpleDateFormat formatter;

				// Surrounding whitespace is dropped first. Eight characters means "HH:mm:ss", and
				// anything else is read with milliseconds ("HH:mm:ss.SSS"). In UTC the parsed time is
				// the duration in ms, e.g. "00:00:30" gives 30000 and "00:01:00" gives 60000, which
				// still passes.
				if (durationStr.length() == "HH:mm:ss".length()) {
					formatter = new SimpleDateFormat("HH:mm:ss");
				} else {
					formatter = new SimpleDateFormat("HH:mm:ss.SSS");
				}

				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				// An unparsable value throws here and is caught below, so the duration stays unset
				// and the ad does not fail.
				Date date = formatter.parse(durationStr);
				long dur = date.getTime();
				/**
				 * 视频时长限制
				 */
				if (dur > 60000L) {
					// A clip of "00:01:01" gives 61000 and stops here: parse drops the model and
					// the caller reports MEDIA_DURATION_ERROR.
					adError = InternalAdError.MEDIA_DURATION_ERROR;
					return false;
				}
				model.setDuration(date.getTime());

			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * All attributes are read before nextText, because nextText moves the parser off the start
	 * tag. Returns null for an empty URL or a format other than mp4, 3gp or webm.
	 */
	private MediaFile fillMediaFile(XmlPullParser parser)
			throws Exception {
		String delivery = parser.getAttributeValue(null, "delivery");
		String width = parser.getAttributeValue(null, "width");
		String height = parser.getAttributeValue(null, "height");
		String type = parser.getAttributeValue(null, "type");
		String id = parser.getAttributeValue(null, "id");
		String bitrate = parser.getAttributeValue(null, "bitrate");
		
		String scalable = parser.getAttributeValue(null, "scalable");
		String encode = parser.getAttributeValue(null, "encode");
		String maintainAspectRatio = parser.getAttributeValue(null,
				"maintainAspectRatio");
		String mediaPath = parser.nextText();
		if (TextUtils.isEmpty(mediaPath)) {
			return null;
		}

		String videoType = mediaPath.substring(mediaPath.lastIndexOf(".") + 1);
		if (TextUtils.isEmpty(videoType) && TextUtils.isEmpty(type)) {
			return null;
		}

		/**
		 * 媒体类型限制 [只用mp4、3gp、webm]
		 */
		boolean supportedType = false;
		String supportedTypeStr = "";
		if ("mp4".equals(videoType.trim())
				|| "3gp".equals(videoType.trim())
				|| "webm".equals(videoType.trim())) {
			supportedType = true;
			supportedTypeStr = videoType;
		} else if (!TextUtils.isEmpty(type)) {
			if (type.contains("mp4")) {
				supportedType = true;
				supportedTypeStr = "mp4";
			} else if (type.contains("3gp")) {
				supportedType = true;
				supportedTypeStr = "3gp";
			} else if (type.contains("webm")) {
				supportedType = true;
				supportedTypeStr = "webm";
			}
		}

		if (!supportedType) {
			return null;
		}

		MediaFile mMediaFile = new MediaFile();
		if (!TextUtils.isEmpty(bitrate) && bitrate.matches("[0-9]+")) {
			mMediaFile.setBitrate(Integer.parseInt(bitrate));
		}

		int videoWidth = 0;
		if (!TextUtils.isEmpty(width) && width.matches("[0-9]+")) {
			videoWidth = Integer.parseInt(width);
			mMediaFile.setVideoWidth(videoWidth);
		}

		int videoHeight = 0;
		if (!TextUtils.isEmpty(height) && height.matches("[0-9]+")) {
			videoHeight = Integer.parseInt(height);
			mMediaFile.setVideoHeight(videoHeight);
		}

		mMediaFile.setScalable("true".equals(scalable));
		mMediaFile.setMaintainAspectRatio("true".equals(maintainAspectRatio));
		mMediaFile.setDelivery(delivery);
		mMediaFile.setId(id);
		mMediaFile.setURLAvailable(true);
		mMediaFile.setVideoType(supportedTypeStr);
		mMediaFile.setVideoUrl(mediaPath.trim());
		mMediaFile.setEncode(encode);

		// The file is landscape only when width exceeds height: 1280x720 gives 560 and is
		// landscape, while a square size or a missing width gives zero or less and is portrait.
		videoWidth = videoWidth - videoHeight;

		if (videoWidth <= 0) {
			mMediaFile.setLandscape(false);
			return mMediaFile;
		}

		mMediaFile.setLandscape(true);

		return mMediaFile;

	}

	/**
	 * An open section takes every tag inside it, with Linear, CompanionAds, Extensions,
	 * AdVerifications and NonLinearAds checked in that order. Top-level names such as Impression
	 * or Error are therefore matched only outside those sections, and tags inside NonLinearAds are
	 * ignored.
	 */
	private boolean fillStart(VastModel model, XmlPullParser parser)
			throws Exception {
		if (model == null || parser == null) {
			return false;
		}

		String name = parser.getName();
		if (model.isLinearParsing()) {
			return fillLinear(model, parser, name);
		} else if (model.isCompanionParsing()) {
			return fillCompanionAds(model, parser, name);
		} else if (model.isExtensionParsing()) {
			return fillExtensions(model, parser, name);
		}  else if (model.isAdVerificationParsing()) {
			return fillAdVerifications(model,parser, name);
		} else if (model.isNonLinearParsing()) {
		} else if ("Wrapper".equals(name)) {
			// The count grows across every document in a wrapper chain because the same model is
			// reused.
			model.setIsWrapperType(true);// Wrapper广告
			model.setWrapperFrequency(model.getWrapperFrequency() + 1);
		} else if ("VASTAdTagURI".equals(name)) {
			// Stores the trimmed URL of the next VAST document, which
			// parseVastXmlFollowingWrapperIO fetches when the model is a wrapper.
			String vastAdTagUrl = parser.nextText();
			if (!TextUtils.isEmpty(vastAdTagUrl)) {
				model.setVastAdTagUrl(vastAdTagUrl.trim());
			}
		} else if ("Ad".equals(name)) {
			String id = parser.getAttributeValue(null, "id");
			model.setId(id);
		} else if ("AdTitle".equals(name)) {
			model.setAdTitle(parser.nextText());
		} else if ("Description".equals(name)) {
			model.setDescription(parser.nextText());
		}
		else if ("Button".equals(name)) {
			parser.getAttributeValue(null, "name");
		}


		else if ("Error".equals(name)) {
			appendList(model, ReportEvent.getEvent(name),
					parser.nextText());
		} else if ("Impression".equals(name)) {
			appendList(model, ReportEvent.getEvent(name),
					parser.nextText());
		} else if ("Linear".equals(name)) {
			model.setLinearParsing(true);
		} else if ("CompanionAds".equals(name)) {
			model.setCompanionParsing(true);
		} else if ("NonLinearAds".equals(name)) {
			model.setNonLinearParsing(true);
		} else if ("Extensions".equals(name)) {
			model.setExtensionParsing(true);
		} else if ("AdVerifications".equalsIgnoreCase(name)) {
			// This section tag is matched in any letter case when it opens, unlike the other
			// section tags.
			model.setAdVerificationParsing(true);
		}
		return true;
	}

	/**
	 * Records a Tracking tag twice: as a LinearTracking with its event and offset, and as a bare
	 * URL in the report map under the same event. A missing event or an empty URL skips the tag
	 * without failing the parse.
	 */
	private boolean fillTrackingData(VastModel model, XmlPullParser parser)
			throws Exception {
		if (model == null) {
			return false;
		}

		String event = parser.getAttributeValue(null, "event");
		String offset = parser.getAttributeValue(null, "offset");
		String url = parser.nextText();

		if (TextUtils.isEmpty(event) || TextUtils.isEmpty(url)) {
			return true;
		}

		LinearTracking tracking = new LinearTracking();
		tracking.setEvent(event);
		tracking.setOffset(offset);
		tracking.setTrackingUrl(url);
		appendLinearTracking(model, ReportEvent.getEvent(event),
				tracking);
		appendList(model, ReportEvent.getEvent(event), url);

		return true;
	}

	/**
	 * Sends the end report on the current thread first and then posts the callback to the UI
	 * thread; without a listener only the report is sent.
	 */
	private void notifyLoadResult(final VastModel model,
			final boolean isSuccess,
			final IParseVastListener listener, final InternalAdError error, final int vastError) {

		doParseEndReport(isSuccess, error);

		if (listener != null) {
			ThreadHelper.postOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isSuccess) {
						Logger.i(TAG, "vast:xml parse success");
						listener.parseSuccess(model);
					} else {
						Logger.i(TAG, "vast:xml parse fail ,error:"
								+ error.getErrorCode() + error.getErrorMessage());
						listener.parseFail(model, error, vastError);
					}
				}
			});
		}
	}

	/**
	 * Stores the error in adError and picks the callback. Success needs both a null error and a
	 * model, and a failure with no error becomes UNKNOWN_ERROR so parseFail always gets one.
	 */
	private void notifyResult(VastModel model, InternalAdError err, int vastErr,
			IParseVastListener listener) {
		adError = err;
		if (adError == null && model != null) {
			notifyLoadResult(model, true, listener, null, vastErr);
		} else {
			notifyLoadResult(model, false, listener,
					adError == null ? InternalAdError.UNKNOWN_ERROR : adError, vastErr);
		}
	}

	/**
	 * Runs the pull-parser loop over the whole string. Once fillStart returns false the local
	 * model becomes null, later events are skipped and null is returned, with the reason left in
	 * adError; a parser exception also returns null and records EXCEPTION_ERROR.
	 */
	private VastModel parse(VastModel model, String data) {	
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(data));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					if (model == null) {
						model = new VastModel();
					}
					/**
					 * 默认非Wapper广告
					 */
					model.setIsWrapperType(false);
					break;
				case XmlPullParser.START_TAG:
					if (model != null && !fillStart(model, parser)) {
						/**
						 * 解析Start异常
						 */
						model = null;
					}
					break;
				case XmlPullParser.END_TAG:
					if (model != null) {
						fillEnd(model, parser);
					}
					break;
				}
				eventType = parser.next();
			}
			return model;
		} catch (Exception e) {
			Logger.i(TAG, "vast:xml parse failed :" + data);
			Log.e("stacktrace_tag", "stackerror:",e);
			adError = InternalAdError.EXCEPTION_ERROR.withException(e);
		}
		return null;
	}
    /**
     * Runs on the IO thread. Input that VastUtils reports as not XML is treated as a URL to fetch,
     * and any exception escaping either path ends in EXCEPTION_ERROR with vast code 100.
     */
    private void parseVastOnIO(final String vast, final IParseVastListener innerListener) {
        VastModel vastModel = new VastModel();
        vastModel.setVastTag(vast);
        boolean xmlData = VastUtils.isXmlData(vast);
        Logger.i(TAG, "vast:xml to parse, and is xml data:" + xmlData);
        try {
                if (xmlData) {
                    parseVastXmlFollowingWrapperIO(vastModel, vast, innerListener);
                } else {
                    parseVastUrl(vastModel, vast, innerListener);
                }
        } catch (Exception e) {
            Logger.i(TAG, "vast:xml parse failed :" + e.getMessage());
            notifyResult(vastModel, InternalAdError.EXCEPTION_ERROR.withException(e), 100, innerListener);
        }
    }

	/**
	 * The response body goes back to the IO thread through parseVastXmlFollowingWrapper with the
	 * same model, so the wrapper count carries over; a network error is passed on as the failure
	 * with vast code 301.
	 */
	private void parseVastUrl(final VastModel vastObject, final String url,
			final IParseVastListener innerListener) {
		Networking.get(url, new Networking.HttpListener() {
			public void onResponse(final int statusCode, HashMap<String, String> responseHeaders, InputStream stream, String charset, int contentLength) {
				String response = Networking.readString(stream, charset);
				parseVastXmlFollowingWrapper(vastObject, response, innerListener);
			}

			public void onError(int errorCode, InternalAdError exc) {
				notifyResult(vastObject, exc, 301, innerListener);
			}

		});
	}

	private void parseVastXmlFollowingWrapper(final VastModel vastModel,
			final String vastXml, final IParseVastListener innerListener) {
		BackgroundThread.postOnIOThread(new Runnable() {
			@Override
			public void run() {
				parseVastXmlFollowingWrapperIO(vastModel, vastXml, innerListener);
			}
		});
	}

	/**
	 * Runs on the IO thread for each document in the chain. Empty input and the wrapper limit fail
	 * before parsing. A wrapper with a tag URL starts another fetch whose result comes back here;
	 * otherwise success needs a video URL from the model for the app context.
	 */
	private void parseVastXmlFollowingWrapperIO(final VastModel vastModel,
			final String vastXml, final IParseVastListener innerListener) {

		/**
		 * 没有广告类Vast
		 */
		if (TextUtils.isEmpty(vastXml)) {
			notifyResult(vastModel, InternalAdError.XML_NO_AD_DATA_ERROR, 301, innerListener);
			return;
		}

		if (vastModel.getWrapperFrequency() > WRAPPER_FREQUENCY) {
			notifyResult(vastModel, InternalAdError.WRAPPER_LIMIT_ERROR, 302, innerListener);
			return;
		}
		final VastModel vast = parse(vastModel, vastXml);
		if (vast != null) {
			String wrapperUrl = vast.getVastAdTagUrl();
			if (vast.isWrapperType() && !TextUtils.isEmpty(wrapperUrl)) {
				parseVastUrl(vast, wrapperUrl, innerListener);
			} else {
				if (TextUtils.isEmpty(vast.getVideoUrl(AdSdk.getContext()))) {
					/**
					 * 媒体路径为空
					 */
					notifyResult(vast, InternalAdError.NO_MEDIA_URL_ERROR, 401, innerListener);
				} else {
					notifyResult(vast, null, 0, innerListener);
				}
			}
			return;
		}
		// Reaching here means parse returned null, so adError holds the duration or exception
		// error it recorded.
		notifyResult(vastModel, adError, 100, innerListener);
	}

	/**
	 * Reads mAd, so setAd must run first; "vps" is "1" on success and "2" on failure.
	 */
	public void doParseEndReport(boolean success, InternalAdError error) {
		Logger.i(TAG, "vast:to report xml parse end:,result: " + success
				+ ",pkg:" + mAd.getPkg());

		Map<String, String> ext = new HashMap<>();
		ext.put("vps", success ? "1" : "2");

		ReportFactory.report(ReportFactory.VAST_PARSE_END, mAd, mAd.getPosid(), null, ext);
	}

	public void doParseStartReport() {
		Logger.i(TAG,
				"vast:to report xml parse start,pkg:" + mAd.getPkg());
		ReportFactory.report(ReportFactory.VAST_PARSE_START, mAd, mAd.getPosid(), null);
	}

	/**
	 * The start report is sent on the calling thread before the work moves to the IO thread, so it
	 * comes before the end report.
	 */
	public void parseXml(final String vast, final IParseVastListener innerListener) {
		doParseStartReport();
		BackgroundThread.postOnIOThread(new Runnable() {

			@Override
			public void run() {
				parseVastOnIO(vast, innerListener);
			}
		});
	}

	public void setAd(Ad ad) {
		mAd = ad;
	}
}
