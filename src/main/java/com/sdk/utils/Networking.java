/*
 * Does HTTP GETs. get() builds a Request and runs execute() on the IO pool. execute() opens one
 * connection per hop with automatic redirects off, resolves each Location against the current url
 * and appends it to the Request's list. The final response or error goes to the listener, then the
 * finally block closes the body and disconnects. Because get() returns the Request before
 * execute() runs, its redirect list is complete only once the listener has been called.
 */
package com.sdk.utils;

import com.sdk.api.InternalAdError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP GET for the SDK. Redirects are followed here, hop by hop, and kept in the Request. A hop to
 * a store page or to a scheme other than http(s), such as market:, ends the chain unfetched.
 */
public class Networking {
    /**
     * Up to ten redirects are followed; a response that would need an eleventh fails.
     */
    private static final int MAX_REDIRECTS = 10;
    /**
     * Applies to connect and to read separately, on every hop.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface HttpListener {
        /**
         * Called on an IO thread; body stays open only during the call; length is -1 when unknown.
         */
        void onResponse(int code, HashMap<String, String> headers, InputStream body, String charset, int length);

        void onError(int code, InternalAdError error);
    }

    public static class Request {
        private final String mUrl;
        /**
         * Resolved absolute urls in the order they were reached; the starting url is not in the
         * list.
         */
        private final List<String> mRedirectedUrls = new ArrayList<>();

        public Request(String url) {
            mUrl = url;
        }

        /**
         * The last url reached: the end of the redirect chain, or the url asked for.
         */
        public String getRedirectedUrl() {
            return mRedirectedUrls.isEmpty() ? mUrl : mRedirectedUrls.get(mRedirectedUrls.size() - 1);
        }

        public List<String> getRedirectedUrls() {
            return mRedirectedUrls;
        }

        /**
         * Number of redirects followed.
         */
        public int getTimes() {
            return mRedirectedUrls.size();
        }

        /**
         * Runs the request on the calling thread; the listener may be null.
         */
        public void execute(HttpListener listener) {
            String url = mUrl;
            HttpURLConnection connection = null;
            InputStream body = null;
            try {
                while (true) {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are followed by hand so that each hop is recorded and so that
                    // store or non-http targets can end the chain.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // A 3xx response without a Location header is treated as the final response,
                    // and its own body is passed on.
                    if (code / 100 == 3 && location != null) {
                        // Checked before appending: with ten urls already recorded, the next
                        // redirect reports an error carrying that 3xx code.
                        if (mRedirectedUrls.size() >= MAX_REDIRECTS) {
                            fail(listener, code, InternalAdError.NETWORK_OTHER_ERROR.withMessage("too many redirects"));
                            return;
                        }
                        url = URI.create(url).resolve(location.trim()).toString();
                        mRedirectedUrls.add(url);
                        String scheme = URI.create(url).getScheme();
                        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !Commons.isGooglePlayUrl(url)) {
                            // The finished hop's connection is closed before the next one is
                            // opened.
                            connection.disconnect();
                            continue;
                        }
                        // For a store or non-http target, the listener gets the 3xx code with an
                        // empty body, and getRedirectedUrl() returns that target.
                        body = new ByteArrayInputStream(new byte[0]);
                    } else {
                        // Status 400 and above read the error stream, which can be null, so the
                        // empty stream stands in for the body.
                        body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        if (body == null) {
                            body = new ByteArrayInputStream(new byte[0]);
                        }
                    }
                    if (listener != null) {
                        // Headers, content type and length come from the last hop's connection.
                        listener.onResponse(code, headers(connection), body, charset(connection.getContentType()),
                                connection.getContentLength());
                    }
                    return;
                }
            } catch (IllegalArgumentException | MalformedURLException e) {
                fail(listener, 0, InternalAdError.NETWORK_URL_ERROR.withMessage(String.valueOf(e)));
            } catch (IOException e) {
                fail(listener, 0, InternalAdError.NETWORK_OTHER_ERROR.withMessage(String.valueOf(e)));
            } finally {
                // Runs after onResponse() returns, which is why the listener may read the body
                // only during that call.
                StreamUtil.closeStream(body);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static void fail(HttpListener listener, int code, InternalAdError error) {
            Logger.d("Networking", "request failed: " + error.getErrorMessage());
            if (listener != null) {
                listener.onError(code, error);
            }
        }

        /**
         * Keeps the first value of each header; the null key, which HttpURLConnection uses for the
         * status line, is skipped.
         */
        private static HashMap<String, String> headers(HttpURLConnection connection) {
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            return headers;
        }

        /**
         * Example: "text/html; charset=\"ISO-8859-1\"" gives ISO-8859-1; without a charset part
         * the result is UTF-8.
         */
        private static String charset(String contentType) {
            if (contentType != null) {
                for (String part : contentType.split(";")) {
                    part = part.trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        return part.substring("charset=".length()).replace("\"", "");
                    }
                }
            }
            return "UTF-8";
        }
    }

    /**
     * Fire and forget, e.g. a tracking or report url.
     */
    public static void get(String url) {
        get(url, null);
    }

    /**
     * Returns at once; execute() runs later on an IO thread.
     */
    public static Request get(String url, final HttpListener listener) {
        final Request request = new Request(url);
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                request.execute(listener);
            }
        });
        return request;
    }

    /**
     * The whole stream as text; null when it can't be read.
     */
    public static String readString(InputStream in, String charset) {
        // Reads to the end but leaves closing the stream to the caller. An unknown charset throws
        // UnsupportedEncodingException, an IOException, so it also gives null.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copyContent(in, out);
            return out.toString(charset == null ? "UTF-8" : charset);
        } catch (IOException e) {
            return null;
        }
    }
}
