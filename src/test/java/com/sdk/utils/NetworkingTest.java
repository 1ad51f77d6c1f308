/*
 * Exercises the SDK's HTTP request and file download helpers against a local ad server that is
 * started before each test and stopped after it. A synchronous helper turns a request's listener
 * callbacks into one string, so redirect chains, the stop on a store link and the redirect limit
 * can be asserted directly. Downloads go through the fetcher more than once to show that a repeat
 * fetch of a URL is answered from disk without a new server request. The last test starts a second
 * thread's fetch while the cache is still being opened.
 */
package com.sdk.utils;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.sdk.SdkTestSupport;
import com.sdk.api.InternalAdError;
import com.sdk.imp.dislrucache.CacheUtil;
import com.sdk.imp.download.FileFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {
    /**
     * Replaced for each test by setUp and stopped in tearDown; its url() is the base for the click
     * and image endpoints.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    /**
     * Runs a request here; gives "code body" or "error message".
     */
    private static String run(Networking.Request request) {
        // A one-slot array lets the anonymous listener hand back a value the enclosing method can
        // return. The assertions depend on execute calling the listener before it returns;
        // otherwise run would return null.
        final String[] result = new String[1];
        request.execute(new Networking.HttpListener() {
            @Override
            public void onResponse(int code, HashMap<String, String> headers, InputStream body, String charset, int length) {
                // Code and body are joined by one space, so an empty body leaves a trailing space,
                // as in "302 ".
                result[0] = code + " " + Networking.readString(body, charset);
            }

            @Override
            public void onError(int code, InternalAdError error) {
                result[0] = "error " + error.getErrorMessage();
            }
        });
        return result[0];
    }

    @Test
    public void redirectsAreFollowedHopByHopUpToTheStore() throws Exception {
        // Arguments come in threes of path, status, and target or body: /a redirects to /b, /b to
        // the relative c, /c answers 200 with "done", and /loop redirects to itself.
        HttpServer fixture = SdkTestSupport.fixture("/a", 302, "/b", "/b", 301, "c", "/c", 200, "done", "/loop", 302, "/loop");
        String base = SdkTestSupport.url(fixture);
        Networking.Request chain = new Networking.Request(base + "/a");
        assertEquals("200 done", run(chain));
        // Every hop is kept in order, and getRedirectedUrl gives the last one.
        assertEquals(Arrays.asList(base + "/b", base + "/c"), chain.getRedirectedUrls());
        assertEquals(base + "/c", chain.getRedirectedUrl());

        // The ad server's click answers with a redirect to a market: link, which is not followed:
        // the 302 and its empty body come back and one hop is counted.
        Networking.Request click = new Networking.Request(server.url() + "/click?id=i1");
        assertEquals("302 ", run(click));
        assertEquals("market://details?id=com.example.puzzlequest", click.getRedirectedUrl());
        assertEquals(1, click.getTimes());

        // A redirect to itself ends in an error once 10 hops are counted.
        Networking.Request loop = new Networking.Request(base + "/loop");
        assertEquals("error too many redirects", run(loop));
        assertEquals(10, loop.getTimes());
        fixture.stop(0);
    }

    @Test
    public void fileFetcherDownloadsOnceThenAnswersFromItsCache() {
        final List<String> results = new ArrayList<>();
        FileFetcher.FetchListener listener = new FileFetcher.FetchListener() {
            @Override
            public void onFailed(String url, InternalAdError error) {
                results.add("failed " + error.getErrorCode());
            }

            @Override
            public void onComplete(String url, String filePath, boolean fromCache) {
                // Records the stored file's size in bytes and where the answer came from; the
                // fetched and the cached answers both report the same 78-byte file.
                results.add(new File(filePath).length() + (fromCache ? " cached" : " fetched"));
            }
        };
        String image = server.url() + "/img?c=FF0000&w=4&h=2";
        FileFetcher.fetch(RuntimeEnvironment.getApplication(), image, false, listener);
        // Fetches answer asynchronously, so the second fetch waits until the first is stored;
        // started earlier, it could miss the cache.
        waitFor("the download", () -> results.size() == 1);
        FileFetcher.fetch(RuntimeEnvironment.getApplication(), image, false, listener);
        // With true, a URL that was never downloaded fails with UNKNOWN_ERROR without reaching the
        // server, as the single /img request below shows.
        FileFetcher.fetch(RuntimeEnvironment.getApplication(), server.url() + "/img?c=00FF00&w=4&h=2", true, listener);
        waitFor("the cache", () -> results.size() == 3);
        assertEquals(Arrays.asList("78 fetched", "78 cached", "failed " + InternalAdError.UNKNOWN_ERROR.getErrorCode()), results);
        assertEquals(1, server.requests("/img").size());
        // getFilePath gives null for a URL never stored and the path of an existing file for one
        // that was.
        assertNull(FileFetcher.getFilePath(RuntimeEnvironment.getApplication(), server.url() + "/img?c=00FF00&w=4&h=2"));
        assertTrue(new File(FileFetcher.getFilePath(RuntimeEnvironment.getApplication(), image)).isFile());
    }

    /**
     * Builds a listener that appends the caller's name and the outcome, so a test can tell which
     * fetch answered and in what order.
     */
    private static FileFetcher.FetchListener recorder(final List<String> results, final String name) {
        return new FileFetcher.FetchListener() {
            @Override
            public void onFailed(String url, InternalAdError error) {
                results.add(name + " failed");
            }

            @Override
            public void onComplete(String url, String filePath, boolean fromCache) {
                results.add(name + (fromCache ? " cached" : " fetched"));
            }
        };
    }

    @Test
    public void aFetchJoiningATaskThatIsStartingIsAnswered() {
        final Context app = RuntimeEnvironment.getApplication();
        // Synchronized because the joining fetch runs on another thread and may add at the same
        // time as this one.
        final List<String> results = Collections.synchronizedList(new ArrayList<>());
        final String image = server.url() + "/img?c=0000FF&w=4&h=2";
        // the cache opens in this test's cache folder
        CacheUtil.mIsInitialized = false;
        // This fetch downloads and stores the image, so the later fetches of the same URL can be
        // answered from cache.
        FileFetcher.fetch(app, image, false, recorder(results, "first"));
        waitFor("the download", () -> results.size() == 1);
        // another thread fetches the image while this one's fetch is starting (opening the cache)
        CacheUtil.mIsInitialized = false;
        // Opening the cache reads getCacheDir; the first read starts the other fetch and waits up
        // to 500 ms for it, so that fetch arrives while this one is still starting.
        Context starting = new ContextWrapper(app) {
            private boolean joined;

            @Override
            public File getCacheDir() {
                // The flag keeps later getCacheDir reads from starting more threads.
                if (!joined) {
                    joined = true;
                    Thread other = new Thread(() -> FileFetcher.fetch(app, image, false, recorder(results, "other")));
                    other.start();
                    try {
                        other.join(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                return super.getCacheDir();
            }
        };
        FileFetcher.fetch(starting, image, false, recorder(results, "this"));
        waitFor("both answers", () -> results.size() == 3);
        // This fetch answers before the one that joined it, both from cache, and the server still
        // saw only the first download.
        assertEquals(Arrays.asList("first fetched", "this cached", "other cached"), results);
        assertEquals(1, server.requests("/img").size());
    }
}
