/*
 * Feeds VAST XML or a URL to VastXmlParse, waits for its listener, and checks the VastModel or the
 * failure codes it returns. parse() stores either the model or the error with its VAST code in
 * fields and sets done. linear() splices extra media files and creatives into the LINEAR template
 * at its MEDIA and CREATIVES markers. The tests cover inline fields, wrapper following (including
 * a wrapper chain that loops, served by a local HttpServer), companion ads, refused documents, and
 * choosing a media file by the Ad's size, which is set through Ad's JSONObject constructor by
 * reflection.
 */
package com.sdk.imp;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sdk.SdkTestSupport;
import com.sdk.api.InternalAdError;
import com.sdk.imp.VastAgent.ReportEvent;
import com.sdk.imp.internal.loader.Ad;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.List;

import exchange.AdServer;

/**
 * Reading VAST documents: a linear ad, a wrapper, companions, documents refused, and the choice of
 * the media file.
 */
@RunWith(RobolectricTestRunner.class)
public class VastXmlParseTest {
    /**
     * The template mixes cases: a click-through padded with spaces, a tracking without an event,
     * an flv file next to an mp4 whose URL has no extension, an icon with its own tracking, and
     * two named buttons.
     */
    private static final String LINEAR = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdTitle>Tube Racer</AdTitle>"
            + "<Error>http://t/error?code=ERRORCODE</Error><Impression>http://t/imp</Impression><Creatives><Creative><Linear>"
            + "<Duration>00:00:02.500</Duration><TrackingEvents><Tracking event=\"start\">http://t/start</Tracking>"
            + "<Tracking event=\"progress\" offset=\"50%\">http://t/half</Tracking><Tracking>http://t/no-event</Tracking>"
            + "</TrackingEvents><VideoClicks><ClickThrough> http://t/landing </ClickThrough>"
            + "<ClickTracking>http://t/click</ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile type=\"video/x-flv\" width=\"640\" height=\"360\">http://t/a.flv</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://t/a?f=1</MediaFile>"
            + "MEDIA</MediaFiles><Icons><Icon><StaticResource>http://t/icon.png</StaticResource>"
            + "<Tracking event=\"start\">http://t/icon-start</Tracking></Icon></Icons></Linear></Creative>CREATIVES</Creatives>"
            + "<Extensions><Extension><Button name=\"other\">No</Button><Button name=\"orion\">Play now</Button>"
            + "<Rating>4.6</Rating></Extension></Extensions></InLine></Ad></VAST>";
    /**
     * The first companion is 300x250 with view and click tracking; the second is 728x90 with only
     * an image.
     */
    private static final String COMPANIONS = "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource>http://t/c1.png</StaticResource><TrackingEvents><Tracking event=\"creativeView\">http://t/c1-view"
            + "</Tracking></TrackingEvents><CompanionClickTracking>http://t/c1-click</CompanionClickTracking></Companion>"
            + "<Companion width=\"728\" height=\"90\"><StaticResource>http://t/c2.png</StaticResource></Companion>"
            + "</CompanionAds></Creative>";

    private AdServer server;
    private VastModel model;
    private InternalAdError error;
    private int vastError;
    /**
     * Reset by each parse; the wait in parse polls it.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    private void parse(String vast) {
        done = false;
        VastXmlParse parser = new VastXmlParse();
        parser.setAd(Ad.createAd("com.example.app"));
        parser.parseXml(vast, new VastXmlParse.IParseVastListener() {
            @Override
            public void parseSuccess(VastModel vastModel) {
                model = vastModel;
                // Each listener clears what the other sets, so an outcome from an earlier parse
                // never lingers.
                error = null;
                done = true;
            }

            @Override
            public void parseFail(VastModel vastModel, InternalAdError internalAdError, int vastErrorCode) {
                model = null;
                error = internalAdError;
                vastError = vastErrorCode;
                done = true;
            }
        });
        waitFor("the parse", () -> done);
    }

    private static String linear(String media, String creatives) {
        // With empty arguments both markers vanish, leaving the plain template.
        return LINEAR.replace("MEDIA", media).replace("CREATIVES", creatives);
    }

    @Test
    public void aLinearAd() {
        parse(linear("", ""));
        assertEquals("Tube Racer", model.getAdTitle());
        // HH:MM:SS.mmm
        assertEquals(2500, model.getDuration());
        // The click-through is read without its surrounding spaces.
        assertEquals("http://t/landing", model.getClickThrough());
        assertEquals(List.of("http://t/imp"), model.getReportEventUrls().get(ReportEvent.IMPRESSION));
        assertEquals(List.of("http://t/error?code=ERRORCODE"), model.getReportEventUrls().get(ReportEvent.ERROR));
        assertEquals(List.of("http://t/click"), model.getReportEventUrls().get(ReportEvent.CLICK_TRACKING));
        // a tracking in the icon or without an event is no event of the ad
        assertEquals(List.of("http://t/start"), model.getReportEventUrls().get(ReportEvent.START));
        // Progress trackings go to the linear tracking map with their offset kept as written.
        assertEquals("50%", model.getMapLinearTracking().get(ReportEvent.PROGRESS).get(0).getOffset());
        // a flash video is no media file here; a type given stands for the url's
        assertEquals(1, model.getMediaFile().size());
        assertEquals("http://t/a?f=1", model.getVideoUrl(RuntimeEnvironment.getApplication()));
        assertEquals("http://t/icon.png", model.getIconUrl());
        // The button named "orion" supplies the text; the other one is ignored.
        assertEquals("Play now", model.getButtonTxt());
        assertEquals(4.6, model.getRating(), 0.001);
    }

    @Test
    public void aWrapperIsFollowedAndItsTrackingKept() throws Exception {
        // The wrapper leads to the server's /vast/v2 document, and its own impression is kept
        // before the inline one.
        parse("<VAST><Ad><Wrapper><VASTAdTagURI>" + server.url() + "/vast/v2</VASTAdTagURI>"
                + "<Impression>http://t/wrapper-imp</Impression></Wrapper></Ad></VAST>");
        // The model returned is the inline ad reached through the wrapper, not the wrapper itself.
        assertFalse(model.isWrapperType());
        assertEquals("Stack Jam", model.getAdTitle());
        assertEquals(List.of("http://t/wrapper-imp", server.url() + "/track/v2/impression"),
                model.getReportEventUrls().get(ReportEvent.IMPRESSION));
        assertEquals(server.url() + "/media/v2.mp4", model.getVideoUrl(RuntimeEnvironment.getApplication()));

        // a wrapper that leads back to itself is given up after five
        HttpServer loop = SdkTestSupport.fixture();
        String url = SdkTestSupport.url(loop) + "/loop";
        // Every answer wraps the same URL, so the chain never ends on its own.
        loop.createContext("/loop", exchange -> {
            byte[] body = ("<VAST><Ad><Wrapper><VASTAdTagURI>" + url + "</VASTAdTagURI></Wrapper></Ad></VAST>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        parse(url);
        loop.stop(0);
        assertEquals(InternalAdError.WRAPPER_LIMIT_ERROR.getErrorCode(), error.getErrorCode());
        // 302 is the VAST code for a reached wrapper limit.
        assertEquals(302, vastError);
    }

    @Test
    public void companions() {
        parse(linear("", COMPANIONS));
        List<VastModel.CompanionAds> companions = model.getCompanionAds();
        // the last one read comes first
        assertEquals(2, companions.size());
        // 728 wide is the second companion in the document.
        assertEquals(728, companions.get(0).getAdWidth());
        VastModel.CompanionAds first = companions.get(1);
        assertEquals(250, first.getAdHeight());
        assertEquals(List.of("http://t/c1.png"), first.getStaticResourceList());
        assertEquals(List.of("http://t/c1-view"), first.getCompanionReportUrls().get(ReportEvent.CREATE_VIEW));
        assertEquals(List.of("http://t/c1-click"), first.getCompanionReportUrls().get(ReportEvent.COMPANION_CLICK_TRACKING));
        // the companion's tracking isn't the linear ad's
        assertNull(model.getReportEventUrls().get(ReportEvent.CREATE_VIEW));
    }

    @Test
    public void documentsRefused() {
        // The unclosed AdTitle makes the XML malformed, giving EXCEPTION_ERROR and VAST code 100.
        parse("<VAST><Ad><InLine><AdTitle>broken</Ad></VAST>");
        assertEquals(InternalAdError.EXCEPTION_ERROR.getErrorCode(), error.getErrorCode());
        assertEquals(100, vastError);

        // longer than a minute
        parse(linear("", "").replace("00:00:02.500", "00:01:00.001"));
        assertEquals(InternalAdError.MEDIA_DURATION_ERROR.getErrorCode(), error.getErrorCode());
        // ... also when written on a line of its own
        parse(linear("", "").replace("00:00:02.500", "\n    00:01:30\n"));
        assertEquals(InternalAdError.MEDIA_DURATION_ERROR.getErrorCode(), error.getErrorCode());

        // Only the flv file remains, which does not count as a media file, so VAST code 401 is
        // given.
        parse(linear("", "").replaceAll("<MediaFile type=\"video/mp4\".*?</MediaFile>", ""));
        assertEquals(InternalAdError.NO_MEDIA_URL_ERROR.getErrorCode(), error.getErrorCode());
        assertEquals(401, vastError);
    }

    @Test
    public void theMediaFileFitsTheAdAndTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Three more mp4 files join the template's 640x360 one.
        parse(linear("<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\">http://t/l-large.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"1080\" height=\"1920\">http://t/p-large.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"360\" height=\"640\">http://t/p-small.mp4</MediaFile>", ""));
        // a portrait ad on a 320 x 470 screen: the portrait file nearest 320 wide
        model.setAd(ad(320, 480));
        // Among the portrait files, 360 wide is 40 from 320 and 1080 is 760 away, so the small one
        // wins.
        assertEquals("http://t/p-small.mp4", model.getVideoUrl(context));
        // a landscape ad: the landscape file nearest 470 wide
        model.setAd(ad(480, 320));
        // Among the landscape files, 640 is 170 from 470 and 1280 is 810 away, so the template's
        // file wins.
        assertEquals("http://t/a?f=1", model.getVideoUrl(context));
        assertEquals(640, model.getBestMediaFile(context).getVideoWidth());
    }

    private static Ad ad(int width, int height) throws Exception {
        // This constructor is not accessible from this package, so it is opened by reflection.
        Constructor<Ad> make = Ad.class.getDeclaredConstructor(JSONObject.class);
        make.setAccessible(true);
        return make.newInstance(new JSONObject().put("width", width).put("height", height));
    }
}
