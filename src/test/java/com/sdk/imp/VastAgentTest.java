/*
 * Parses VAST documents with VastXmlParse, wraps the resulting VastModel in a VastAgent, reports
 * playback events and progress to it, and counts the beacon requests the AdServer records under
 * /track/{ad}/{event}. agent() waits for the parse listener to fill the shared model field, which
 * the error test also hands to the static reportError. beacons() polls until the expected total
 * has arrived, then waits briefly so any extra or repeated beacon also shows in the counts. A last
 * test checks that VastUtils.getRandomNum yields ASCII digits under several default locales.
 */
package com.sdk.imp;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sdk.SdkTestSupport;
import com.sdk.api.InternalAdError;
import com.sdk.imp.VastAgent.ReportEvent;
import com.sdk.imp.internal.loader.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import exchange.AdServer;

/**
 * The tracking a VAST ad sends while it plays, to the stand-in server's beacons.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAgentTest {
    private AdServer server;
    /**
     * Filled by the parse listener; read again by the error test.
     */
    private VastModel model;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    private VastAgent agent(String vast) {
        // Reset so the wait below sees this parse's model and not one left from an earlier parse.
        model = null;
        VastXmlParse parser = new VastXmlParse();
        parser.setAd(Ad.createAd("com.example.app"));
        // A failed parse leaves model null, so the wait below never succeeds.
        parser.parseXml(vast, new VastXmlParse.IParseVastListener() {
            @Override
            public void parseSuccess(VastModel vastModel) {
                model = vastModel;
            }

            @Override
            public void parseFail(VastModel vastModel, InternalAdError error, int vastErrorCode) {
            }
        });
        waitFor("the document", () -> model != null);
        model.setAd(Ad.createAd("com.example.app"));
        return new VastAgent(model);
    }

    /**
     * How many beacons went to /track/{ad}/{event}, of the events named, once expected have come.
     */
    private Map<String, Integer> beacons(String ad, int expected, String... events) throws InterruptedException {
        // Sums the counts over all the named events and stops once at least expected beacons have
        // come.
        waitFor("the beacons", () -> sent(ad, events).values().stream().mapToInt(Integer::intValue).sum() >= expected);
        // The pause lets late duplicates arrive, so a count above the expected one fails the
        // equality in the caller.
        Thread.sleep(300);
        return sent(ad, events);
    }

    private Map<String, Integer> sent(String ad, String... events) {
        Map<String, Integer> counts = new TreeMap<>();
        for (String event : events) {
            int sent = server.requests("/track/" + ad + "/" + event).size();
            // Events with no beacon are left out, so an expected map without a key asserts that
            // none was sent.
            if (sent > 0) {
                counts.put(event, sent);
            }
        }
        return counts;
    }

    @Test
    public void quartilesGoOutInOrderAndOnce() throws Exception {
        // The document comes from the server's /vast/v2 path, and its beacons point to /track/v2/.
        VastAgent agent = agent(server.url() + "/vast/v2");
        // the end alone brings the show and every quartile before it
        agent.reportEvent(ReportEvent.PLAY_COMPLETE, 2000, 2000);
        // After completion, the third quartile is not sent again, and two mutes in a row give one
        // mute beacon and no unmute.
        agent.reportEvent(ReportEvent.THIRDQUARTILE, 2000, 1600);
        agent.reportEvent(ReportEvent.MUTE, 2000, 1700);
        agent.reportEvent(ReportEvent.MUTE, 2000, 1800);
        // a pause once for each resume
        agent.reportEvent(ReportEvent.PAUSE, 2000, 500);
        agent.reportEvent(ReportEvent.PAUSE, 2000, 600);
        agent.reportEvent(ReportEvent.RESUME, 2000, 600);
        agent.reportEvent(ReportEvent.PAUSE, 2000, 900);
        Map<String, Integer> expected = new TreeMap<>(Map.of("creativeView", 1, "start", 1, "impression", 1,
                "firstQuartile", 1, "midpoint", 1, "thirdQuartile", 1, "complete", 1, "mute", 1, "pause", 2, "resume", 1));
        assertEquals(expected, beacons("v2", 11, "creativeView", "start", "impression", "firstQuartile", "midpoint",
                "thirdQuartile", "complete", "mute", "unmute", "pause", "resume"));
    }

    @Test
    public void progressBeaconsAtTheirOffsetAndErrorsWithTheirCode() throws Exception {
        String track = server.url() + "/track/p/";
        // One progress tracking at an offset of 1 s carries the CONTENTPLAYHEAD macro, one at 75%
        // has none, and the Error URL carries the ERRORCODE macro.
        VastAgent agent = agent("<VAST><Ad><InLine><Error>" + track + "error?code=ERRORCODE</Error><Creatives><Creative>"
                + "<Linear><TrackingEvents><Tracking event=\"progress\" offset=\"00:00:01.000\">" + track
                + "one?at={CONTENTPLAYHEAD}</Tracking><Tracking event=\"progress\" offset=\"75%\">" + track
                + "late</Tracking></TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\">http://t/a.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // At 900 ms the 1 s offset is not yet reached; 1200 ms passes it and sends "one" with the
        // playhead, and 1400 ms sends nothing new. 75% of 2000 is 1500, so "late" stays unsent.
        agent.reportLinearTrackingUrlByProgress(2000, 900);
        agent.reportLinearTrackingUrlByProgress(2000, 1200);
        agent.reportLinearTrackingUrlByProgress(2000, 1400);
        // ERRORCODE in the error URL is replaced by 405.
        VastAgent.reportError(model, 405);
        assertEquals(Map.of("one", 1, "error", 1), beacons("p", 2, "one", "late", "error"));
        assertEquals(List.of("at=1200"), server.requests("/track/p/one"));
        // Only the first query parameter is compared; anything after an ampersand is ignored.
        assertEquals("code=405", server.requests("/track/p/error").get(0).split("&")[0]);

        // 1500 ms is exactly 75% of 2000, so "late" goes out now, once.
        agent.reportLinearTrackingUrlByProgress(2000, 1500);
        assertEquals(Map.of("one", 1, "error", 1, "late", 1), beacons("p", 3, "one", "late", "error"));
    }

    @Test
    public void theCacheBusterIsPlainDigitsInAnyLocale() {
        Locale locale = Locale.getDefault();
        try {
            // German, French and Egyptian Arabic format numbers differently; the last may use
            // non-ASCII digits.
            for (Locale l : new Locale[]{Locale.GERMANY, Locale.FRANCE, Locale.forLanguageTag("ar-EG")}) {
                Locale.setDefault(l);
                String number = VastUtils.getRandomNum();
                // The cache buster must be 8 or 9 ASCII digits whatever the default locale.
                assertTrue(l + ": " + number, number.matches("[0-9]{8,9}"));
            }
        } finally {
            // Restored so later tests in the same JVM keep the original default locale.
            Locale.setDefault(locale);
        }
    }
}
