/*
 * Plays both MAX's side and the game's side for tests of custom network adapters. start builds the
 * host activity and initializes the plugin with unity as both recorders. params and maxAd build
 * what MAX hands an adapter and what it reports to the app. The adapter's listener callbacks land
 * here as short strings in heard, with the load's extra info and banner view kept. events settles
 * the loopers and pulls the analysis events out of the SendMessage2Unity calls that unity
 * recorded.
 */
package com.unity3d.ads.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MAX's part for the custom network tests: the host of the adapters. It hands them the parameters
 * MAX would (floor and max price, request id, show scene), records what they answer, and builds
 * the MaxAd that MAX then reports to the app. Also the game's part: the host activity, the plugin
 * with a message bridge, the analysis events it received.
 */
final class MaxHost implements MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
    /**
     * Listener events in arrival order, such as loaded followed by the creative id, or load failed
     * followed by the error code; last returns the newest.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * Serves as both of the plugin's recorders, so the analysis events sent to Unity land in its
     * calls.
     */
    final UnityRecorder unity = new UnityRecorder();
    /**
     * The Bundle from the latest load callback, kept so tests can check what the adapter reported.
     */
    Bundle extraInfo;
    /**
     * Set only by banner loads; the full-screen callbacks hand over no view.
     */
    View adView;

    UnityPlayerActivity start() {
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, true, unity, unity));
        return host;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        UnityRecorder.onUnityMain(() -> { });
    }

    /** What a load or show is given: prices in USD eCPM (null: not set), the request id, the scene. */
    static MaxAdapterResponseParameters params(Double floor, Double max, String requestId, String scene) {
        Bundle custom = new Bundle();
        // A null price leaves its key out, so the adapter sees it as unset rather than as zero.
        if (floor != null) {
            custom.putDouble("floor_price", floor);
        }
        if (max != null) {
            custom.putDouble("max_price", max);
        }
        // The request id and show scene travel in the local extra parameters under these keys.
        Map<String, Object> local = new HashMap<>();
        local.put("key_max_request_id", requestId);
        local.put("show_scene", scene);
        return new MaxAdapterResponseParameters("max-unit", "max-placement", custom, local);
    }

    /** The ad MAX reports to the app once the custom network won. */
    static MaxAd maxAd(MaxAdFormat format, String network, String creativeId) {
        return new MaxAd() {
            // The unit id and network placement are the same strings that params uses.
            public String getAdUnitId() { return "max-unit"; }
            public MaxAdFormat getFormat() { return format; }
            public String getNetworkName() { return network; }
            public String getNetworkPlacement() { return "max-placement"; }
            public String getPlacement() { return null; }
            public String getCreativeId() { return creativeId; }
            public String getDspId() { return null; }
            public String getDspName() { return null; }
            public double getRevenue() { return 0; }
        };
    }

    String last() {
        // Throws IndexOutOfBoundsException if nothing has been heard yet.
        return heard.get(heard.size() - 1);
    }

    /** The analysis events Unity received, each as name and params. */
    List<JSONObject> events(String prefix) throws Exception {
        // Settles first, so messages still queued for Unity's main thread are counted.
        settle();
        List<JSONObject> events = new ArrayList<>();
        // Each analysis message is recorded as this command, then the URI-encoded JSON array, then
        // )@ and the thread.
        String command = "SendMessage2Unity(" + PluginManager.CMD_SEND_ANALYSIS_EVENT_PREFIX;
        for (String call : unity.calls()) {
            if (call.startsWith(command)) {
                // lastIndexOf finds the final )@, so a ) inside the payload does not cut it short;
                // Uri.decode undoes the encoding before parsing.
                JSONArray array = new JSONArray(Uri.decode(call.substring(command.length(), call.lastIndexOf(")@"))));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject event = array.getJSONObject(i);
                    if (event.getString("name").startsWith(prefix)) {
                        // Flattens the params list of key and value objects into fields beside
                        // name; a later duplicate key overwrites an earlier one, because
                        // JSONObject.put replaces.
                        JSONObject flat = new JSONObject().put("name", event.getString("name"));
                        JSONArray params = event.getJSONArray("params");
                        for (int p = 0; p < params.length(); p++) {
                            // Null entries in params are skipped rather than read.
                            if (!params.isNull(p)) {
                                flat.put(params.getJSONObject(p).getString("key"), params.getJSONObject(p).get("value"));
                            }
                        }
                        events.add(flat);
                    }
                }
            }
        }
        return events;
    }

    private void hear(String what) {
        heard.add(what);
    }

    /**
     * Only the banner load hands over a view, which is kept in adView.
     */
    public void onAdViewAdLoaded(View view, Bundle info) { adView = view; extraInfo = info; hear("loaded " + info.getString("creative_id")); }
    public void onAdViewAdLoadFailed(MaxAdapterError error) { hear("load failed " + error.getCode()); }
    public void onAdViewAdDisplayed() { hear("displayed"); }
    public void onAdViewAdDisplayFailed(MaxAdapterError error) { hear("display failed " + error.getCode()); }
    public void onAdViewAdClicked() { hear("clicked"); }
    public void onAdViewAdExpanded() { hear("expanded"); }
    public void onAdViewAdCollapsed() { hear("collapsed"); }
    public void onAdViewAdHidden() { hear("hidden"); }

    /**
     * The full-screen loads keep just the Bundle and report its creative_id, like the banner load.
     */
    public void onInterstitialAdLoaded(Bundle info) { extraInfo = info; hear("loaded " + info.getString("creative_id")); }
    public void onInterstitialAdLoadFailed(MaxAdapterError error) { hear("load failed " + error.getCode()); }
    public void onInterstitialAdDisplayed() { hear("displayed"); }
    public void onInterstitialAdDisplayFailed(MaxAdapterError error) { hear("display failed " + error.getCode()); }
    public void onInterstitialAdClicked() { hear("clicked"); }
    public void onInterstitialAdHidden() { hear("hidden"); }

    public void onRewardedAdLoaded(Bundle info) { extraInfo = info; hear("loaded " + info.getString("creative_id")); }
    public void onRewardedAdLoadFailed(MaxAdapterError error) { hear("load failed " + error.getCode()); }
    public void onRewardedAdDisplayed() { hear("displayed"); }
    public void onRewardedAdDisplayFailed(MaxAdapterError error) { hear("display failed " + error.getCode()); }
    public void onRewardedAdClicked() { hear("clicked"); }
    public void onRewardedAdHidden() { hear("hidden"); }
    /**
     * The reward is heard as its amount, then its label.
     */
    public void onUserRewarded(MaxReward reward) { hear("rewarded " + reward.getAmount() + " " + reward.getLabel()); }
}
