/*
 * Runs the AdMob platform, made by class name, on a Robolectric screen of 411 by 891 dp at xxhdpi,
 * set by the Config qualifiers. Each action goes to Unity's main thread through
 * UnityRecorder.onUnityMain. settle then runs the UI looper and Unity's main thread, so posted
 * callbacks land in the recorder before the assertions. No polling is used: one settle is enough
 * for each step. The checks cover the adaptive banner size, banner placement and payment, the
 * full-screen load, show and spent state, and load failure for an empty unit.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 15: AdMob made by class name, as the game makes it; its clients report to the "2" callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GooglePlatformTest {
    /**
     * Receives the platform's callbacks, each as a string ending in the thread it ran on.
     */
    private final UnityRecorder unity = new UnityRecorder();
    private Initializer admob;

    @Before
    public void startAdMob() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The plugin gets its own recorders, leaving unity with the platform's callbacks only.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, new UnityRecorder(), new UnityRecorder()));
        admob = FacebookPlatformTest.byName("com.unity3d.ads.plugins.google.GoogleInitializer");
        UnityRecorder.onUnityMain(() -> admob.Initialize("admob-app", unity));
        // After this, the recorder holds OnInitialized(true), the first entry every test expects.
        settle();
    }

    /** Lets the UI thread and then Unity's main thread run what was posted to them. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        UnityRecorder.onUnityMain(() -> { });
    }

    private IFullScreenClient fullScreen(int type) {
        IFullScreenClient[] client = new IFullScreenClient[1];
        // Type 1 is an interstitial and 2 a rewarded client; the array carries the result out of
        // the lambda.
        UnityRecorder.onUnityMain(() -> client[0] = (IFullScreenClient) admob.CreateClient(type, unity));
        return client[0];
    }

    @Test
    public void initRegistersTheAdaptiveSize() {
        assertEquals(Arrays.asList("OnInitialized(true)@UnityMain"), unity.calls());
        // 411 dp wide: the anchored adaptive banner, 62 dp high, 186 px at xxhdpi
        AdSize size = PluginManager.retrieveProvider(IAdaptiveSizeProvider.class).Provide();
        assertEquals(411, size.getWidth());
        assertEquals(62, size.getHeight());
        // xxhdpi scales by 3, so 62 dp is 62 × 3 = 186 px.
        assertEquals(186, PluginManager.GetAdaptiveBannerHeightInPx());
    }

    @Test
    public void adaptiveBannerIsPlacedAndPaysWhenShown() {
        // Set before the banner is created, so it loads at the adaptive size of 411 × 62 dp, not
        // at 320 × 50.
        PluginManager.setExtraParameter("configuration", "adaptive_banner", "true");
        IBannerClient[] banner = new IBannerClient[1];
        UnityRecorder.onUnityMain(() -> {
            banner[0] = (IBannerClient) admob.CreateClient(0, unity);
            banner[0].load("b1", 320, 50, 1);
            // Hiding before the first show checks that show makes the banner visible again.
            banner[0].hide("b1");
        });
        settle();
        UnityRecorder.onUnityMain(() -> banner[0].show("b1"));
        settle();
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The shown banner is the last child added to the activity's content view.
        View adView = content.getChildAt(content.getChildCount() - 1);
        assertTrue(adView instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, adView.getVisibility());

        UnityRecorder.onUnityMain(() -> {
            banner[0].hide("b1");
            // A second hide and show must report no further impression or payment.
            banner[0].show("b1");
        });
        // 411 × 62 = 25482, the value the one OnAdPaid below carries.
        settle();
        // paid by the adaptive size, 411 x 62 dp; one impression across hide and show
        assertEquals(Arrays.asList("OnInitialized(true)@UnityMain", "OnAdLoaded(b1,{})@UnityMain",
                "OnAdImpression(b1)@UnityMain", "OnAdPaid(b1,25482,USD,null)@UnityMain"), unity.calls());
    }

    @Test
    public void interstitialAndRewardedLoadAndShowOnce() {
        IFullScreenClient interstitial = fullScreen(1);
        IFullScreenClient rewarded = fullScreen(2);
        UnityRecorder.onUnityMain(() -> {
            interstitial.load("i1");
            rewarded.load("r1");
        });
        settle();
        // One settle is enough for both loads to finish.
        assertTrue(interstitial.isReady("i1") && rewarded.isReady("r1"));
        UnityRecorder.onUnityMain(() -> {
            interstitial.show("i1");
            rewarded.show("r1");
        });
        settle();
        assertFalse("a shown ad is spent", interstitial.isReady("i1") || rewarded.isReady("r1"));
        // A third show of the spent interstitial fails with interstitialAd is null, the last
        // expected call.
        UnityRecorder.onUnityMain(() -> interstitial.show("i1"));
        // 411 × 891 = 366201, the value each full-screen OnAdPaid below carries.
        settle();

        // paid by the screen, 411 x 891 dp, in micros
        assertEquals(Arrays.asList("OnInitialized(true)@UnityMain",
                "OnAdLoaded(i1,{})@UnityMain", "OnAdLoaded(r1,{})@UnityMain",
                "OnAdImpression(i1)@UnityMain", "OnAdPaid(i1,366201,USD,null)@UnityMain", "OnAdClosed(i1)@UnityMain",
                "OnAdImpression(r1)@UnityMain", "OnAdPaid(r1,366201,USD,null)@UnityMain",
                "OnUserEarnedReward(r1)@UnityMain", "OnAdClosed(r1)@UnityMain",
                "OnAdFailedToShow(i1,{\"code\":-1,\"message\":\"interstitialAd is null\"})@UnityMain"), unity.calls());
    }

    @Test
    public void emptyUnitFailsToLoadOnEveryFormat() {
        IFullScreenClient interstitial = fullScreen(1);
        IFullScreenClient rewarded = fullScreen(2);
        UnityRecorder.onUnityMain(() -> {
            ((IBannerClient) admob.CreateClient(0, unity)).load("", 320, 50, 1);
            interstitial.load("");
            rewarded.load("");
        });
        settle();
        assertFalse(interstitial.isReady("") || rewarded.isReady(""));
        // Four calls: OnInitialized and one load failure per format.
        assertEquals(4, unity.calls().size());
        // subList(1, 4) skips OnInitialized; each failure carries code 1 and the empty unit id.
        for (String call : unity.calls().subList(1, 4)) {
            assertTrue(call, call.startsWith("OnAdFailedToLoad(,{\"code\":1,"));
        }
    }
}
