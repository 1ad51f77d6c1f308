// Stand-in for the own exchange's ad server, an outside service that com.sdk loads its ads from
// over HTTP (not rebuilt here). It runs on 127.0.0.1 at a free port and serves a small inventory in
// the JSON form that AppLoader reads, plus what the ads point at: the click redirect to the store,
// the tracking and report beacons, plain images, landing pages, VAST documents and their media (a
// small placeholder file). The SDK is pointed at it by the system property com.sdk.server
// (MarketConfig.SERVER_SETTING) = url().
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /**
     * The inventory: {id, placement, title, package, price, width, height, colour}. 1001 holds
     * banners, 1002 interstitials, 1003 native ads, 1004 videos (VAST; the first through a wrapper);
     * any other placement has no ads.
     */
    private static final Object[][] INVENTORY = {
            {"b1", "1001", "Sort Master", "com.example.sortmaster", 0.35, 320, 50, "1565C0"},
            {"b2", "1001", "Color Tubes", "com.example.colortubes", 0.2, 320, 50, "E65100"},
            {"i1", "1002", "Puzzle Quest", "com.example.puzzlequest", 2.5, 320, 480, "6A1B9A"},
            {"i2", "1002", "Block Town", "com.example.blocktown", 1.2, 320, 480, "00695C"},
            {"n1", "1003", "Gem Garden", "com.example.gemgarden", 0.8, 300, 157, "2E7D32"},
            {"v1", "1004", "Tube Racer", "com.example.tuberacer", 3.0, 1280, 720, "AD1457"},
            {"v2", "1004", "Stack Jam", "com.example.stackjam", 2.0, 720, 1280, "F9A825"},
    };

    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(HttpServer server) {
        mServer = server;
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The queries of the requests served so far at path, oldest first.
     */
    public List<String> requests(String path) {
        List<String> queries = new ArrayList<>();
        synchronized (mRequests) {
            for (String request : mRequests) {
                if (request.startsWith(path + "?") || request.equals(path)) {
                    queries.add(request.substring(path.length()).replaceFirst("^\\?", ""));
                }
            }
        }
        return queries;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        mRequests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/click")) {
                Object[] ad = find(params.get("id"));
                exchange.getResponseHeaders().add("Location", ad == null ? base + "/" : "market://details?id=" + ad[3]);
                answer(exchange, 302, null, null);
            } else if (path.startsWith("/track") || path.equals("/report")) {
                answer(exchange, 204, null, null);
            } else if (path.startsWith("/landing/")) {
                Object[] ad = find(path.substring("/landing/".length()));
                answer(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html lang=\"en\"><head><title>" + ad[2]
                        + "</title></head><body><h1>" + ad[2] + "</h1></body></html>").getBytes("UTF-8"));
            } else if (path.startsWith("/vast/")) {
                answer(exchange, 200, "application/xml", vast(find(path.substring("/vast/".length())), base).getBytes("UTF-8"));
            } else if (path.startsWith("/media/")) {
                answer(exchange, 200, "video/mp4", ("stand-in video " + path).getBytes("UTF-8"));
            } else if (path.equals("/img")) {
                answer(exchange, 200, "image/bmp", bmp(Integer.parseInt(params.get("c"), 16),
                        Integer.parseInt(params.get("w")), Integer.parseInt(params.get("h"))));
            } else if (params.containsKey("posid")) {
                answer(exchange, 200, "application/json; charset=utf-8", ads(params, base).toString().getBytes("UTF-8"));
            } else {
                answer(exchange, 400, "text/plain", "no posid".getBytes("UTF-8"));
            }
        } catch (RuntimeException | JSONException e) {
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /**
     * The placement's ads, best price first, at least the bid floor (bidf) when bidding (mode 2),
     * at most num.
     */
    private static JSONObject ads(Map<String, String> params, String base) throws JSONException, IOException {
        List<Object[]> matches = new ArrayList<>();
        for (Object[] ad : INVENTORY) {
            boolean aboveFloor = !"2".equals(params.get("mode")) || !params.containsKey("bidf")
                    || (double) ad[4] >= Double.parseDouble(params.get("bidf"));
            if (ad[1].equals(params.get("posid")) && aboveFloor) {
                matches.add(ad);
            }
        }
        matches.sort((a, b) -> Double.compare((double) b[4], (double) a[4]));
        int num = params.containsKey("num") ? Integer.parseInt(params.get("num")) : 1;
        JSONArray ads = new JSONArray();
        for (Object[] ad : matches.subList(0, Math.min(num, matches.size()))) {
            String id = (String) ad[0];
            String pkgUrl = base + "/click?id=" + id;
            String html = "<html><body style=\"margin:0\"><a href=\"mobdeeplink://open?pkg=" + ad[3] + "&pkg_url="
                    + URLEncoder.encode(pkgUrl, "UTF-8") + "\"><div style=\"width:" + ad[5] + "px;height:" + ad[6]
                    + "px;background:#" + ad[7] + ";color:#FFFFFF;font:bold 18px sans-serif;text-align:center\">"
                    + ad[2] + "</div></a><script>location.href='mobsdk://finishLoad';</script></body></html>";
            int showType = 2;
            if (ad[1].equals("1004")) {
                showType = 3;
                // the first video comes through a wrapper that points at its document
                html = id.equals("v1") ? "<VAST version=\"3.0\"><Ad id=\"" + id + "w\"><Wrapper><AdSystem>stand-in</AdSystem>"
                        + "<VASTAdTagURI>" + base + "/vast/" + id + "</VASTAdTagURI><Impression>" + base + "/track/" + id
                        + "/wrapper-impression</Impression></Wrapper></Ad></VAST>" : vast(ad, base);
            } else if (ad[1].equals("1003")) {
                showType = 1;
                pkgUrl = base + "/landing/" + id;
            }
            JSONObject json = new JSONObject().put("id", id).put("posid", ad[1]).put("title", ad[2]).put("pkg", ad[3])
                    .put("price", ad[4]).put("width", ad[5]).put("height", ad[6]).put("app_show_type", showType)
                    .put("mt_type", 1).put("app_id", Math.abs(id.hashCode() % 10000)).put("imp", 1).put("pcache", 3600)
                    .put("html", Base64.getEncoder().encodeToString(html.getBytes("UTF-8")))
                    .put("pkg_url", pkgUrl)
                    .put("third_imp_url", new JSONArray().put(base + "/track?e=imp&id=" + id))
                    .put("click_tracking_url", new JSONArray().put(base + "/track?e=click&id=" + id));
            if (showType == 1) {
                json.put("desc", "Match gems in a garden").put("button_txt", "Install").put("rating", 4.5)
                        .put("pic_url", base + "/img?c=" + ad[7] + "&w=64&h=64")
                        .put("background", base + "/img?c=" + ad[7] + "&w=" + ad[5] + "&h=" + ad[6]);
            }
            ads.put(json);
        }
        return new JSONObject().put("code", 0).put("msg", "ok")
                .put("config", new JSONObject().put("rp", base + "/report").put("imp_delay", 100).put("imp_height", 50))
                .put("ads", ads);
    }

    /**
     * The inline VAST document of a video ad: its tracking, click, one media file of the ad's size,
     * an icon, a 300x250 companion and the SDK's extensions (button, rating).
     */
    private static String vast(Object[] ad, String base) {
        String track = base + "/track/" + ad[0] + "/";
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "mute", "unmute", "pause", "resume", "skip", "exitFullscreen"}) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        events.append("<Tracking event=\"progress\" offset=\"00:00:01\">").append(track).append("progress</Tracking>");
        String image = base + "/img?c=" + ad[7] + "&amp;w=";
        return "<VAST version=\"3.0\"><Ad id=\"" + ad[0] + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>" + ad[2]
                + "</AdTitle><Description>" + ad[2] + ", the game</Description><Error>" + track + "error?code=ERRORCODE</Error>"
                + "<Impression>" + track + "impression</Impression><Creatives><Creative><Linear><Duration>00:00:02.000</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents><VideoClicks><ClickThrough>" + base + "/click?id=" + ad[0]
                + "</ClickThrough><ClickTracking>" + track + "click</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"" + ad[5] + "\" height=\"" + ad[6] + "\">"
                + base + "/media/" + ad[0] + ".mp4</MediaFile></MediaFiles><Icons><Icon><StaticResource creativeType=\"image/bmp\">"
                + image + "64&amp;h=64</StaticResource></Icon></Icons></Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/bmp\">" + image
                + "300&amp;h=250</StaticResource><TrackingEvents><Tracking event=\"creativeView\">" + track
                + "companion-view</Tracking></TrackingEvents></Companion></CompanionAds></Creative></Creatives>"
                + "<Extensions><Extension><Button name=\"orion\">Play now</Button><Rating>4.6</Rating></Extension>"
                + "</Extensions></InLine></Ad></VAST>";
    }

    private static Object[] find(String id) {
        for (Object[] ad : INVENTORY) {
            if (ad[0].equals(id)) {
                return ad;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /**
     * A solid w x h image of colour rgb, as a 24-bit BMP.
     */
    private static byte[] bmp(int rgb, int w, int h) {
        int row = (w * 3 + 3) & ~3;
        ByteBuffer b = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(54 + row * h).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                .putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < row; x++) {
                b.put(x < w * 3 ? (byte) (rgb >> (8 * (x % 3))) : 0);
            }
        }
        return b.array();
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
