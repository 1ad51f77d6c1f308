package com.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.WebView;

import com.sdk.api.AdSdk;
import com.sdk.imp.internal.loader.MarketConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import exchange.AdServer;

/**
 * What the com.sdk tests share: the stand-in ad server, running the UI thread until something
 * happens, and the part of a browser that a creative needs (its script's navigation, a tap on its
 * link).
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Starts the stand-in ad server, points the SDK at it and inits the SDK.
     */
    public static AdServer startServerAndInit() throws IOException {
        AdServer server = AdServer.start();
        System.setProperty(MarketConfig.SERVER_SETTING, server.url());
        MarketConfig.REQUEST_PATH = "/ads";
        AdSdk.init(RuntimeEnvironment.getApplication(), "test-key", false, true);
        return server;
    }

    public static void stopServer(AdServer server) {
        server.stop();
        System.clearProperty(MarketConfig.SERVER_SETTING);
    }

    /**
     * A test server on 127.0.0.1 that answers each path with a fixed status and body, given as
     * path, status, body triples; for a redirect the body is the Location.
     */
    public static HttpServer fixture(Object... answers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (int i = 0; i < answers.length; i += 3) {
            final int status = (Integer) answers[i + 1];
            final byte[] body = ((String) answers[i + 2]).getBytes(StandardCharsets.UTF_8);
            server.createContext((String) answers[i], exchange -> {
                if (status / 100 == 3) {
                    exchange.getResponseHeaders().add("Location", new String(body, StandardCharsets.UTF_8));
                    exchange.sendResponseHeaders(status, -1);
                } else {
                    exchange.sendResponseHeaders(status, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
        }
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Runs the UI thread (its clock too) until condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The window manager's part: it tells the activity that its window shows (Robolectric leaves
     * every window hidden, so no view would count as on screen).
     */
    public static void showWindow(Activity activity) {
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user taps the creative: the web view gets the touch and follows its link.
     */
    public static void tapLink(WebView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
        if (!link.find()) {
            fail("no link in the creative");
        }
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
    }

    /**
     * A web view that runs what a creative's script does here: a navigation to location.href.
     */
    @Implements(WebView.class)
    public static class ScriptShadowWebView extends ShadowWebView {
        @RealObject
        private WebView realWebView;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            final Matcher script = Pattern.compile("location\\.href='([^']+)'").matcher(data);
            if (script.find()) {
                final String url = script.group(1);
                new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().shouldOverrideUrlLoading(realWebView, url));
            }
        }
    }
}
