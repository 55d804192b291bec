package unity.bridge.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.ads.AdUser.waitMillis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.unity.mediation.AHUnityMediators;
import com.lanlevio.adview.AppLovinFullscreenActivity;
import java.util.concurrent.CopyOnWriteArrayList;
import p.haeg.mediation.MaxHookTest;
import standin.server.ConfigServer;
import standin.server.ReportServer;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.unity.MaxUnityPlugin;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game scripts (played here through the engine stand-in) create MAX ads through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdRegistryTest {
    /**
     * Prefix of the event messages the plugin sends to the engine, followed by the event name and
     * unit id, for example "MaxSdkCallbacks.ForwardEvent OnAdLoadedEvent inter".
     */
    private static final String EVENTS = "MaxSdkCallbacks.ForwardEvent ";
    private ActivityController<FakerActivity> game;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the plugin not yet initialised, the bridge's references not yet read.
        for (String name : new String[]{"sAdManager", "sSdk"}) {
            // Each static field is set to null through reflection, so one test's ad manager and
            // SDK do not carry into the next.
            Field field = MaxUnityPlugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clearing the cached holder makes getInstance read the plugin's references again.
        MaxSdkReferenceHolder.instance = null;
        MaxAdServer.clear();
        ConfigServer.start();
        ReportServer.start();
        // The game activity is built only after the servers are running.
        game = Robolectric.buildActivity(FakerActivity.class).setup();
    }

    private static Map<?, ?> pluginMap(String name) {
        // Reads a named private map of the plugin's ad manager, for example "mInterstitials",
        // keyed by ad unit id.
        return (Map<?, ?>) MaxFieldReader.readField(MaxSdkReferenceHolder.getInstance().getAdManager(), name);
    }

    private static void serve(String adUnitId) {
        // An AppLovin-adapter creative with the placement "<unit>-placement", the creative id
        // "<unit>-creative" and fixed HTML markup.
        MaxAdServer.serve(adUnitId, new MaxAdServer.Creative("AppLovin", "com.lanlevio.mediation.adapters.AppLovinMediationAdapter",
                adUnitId + "-placement", adUnitId + "-creative", "<html><body>ad</body></html>"));
    }

    private static void createAll(String bannerPosition) {
        MaxAdRegistry.createInterstitial("inter");
        // The banner's position string and offset point are passed as given;
        // existingAdUnitIsReused reads the position back.
        MaxAdRegistry.createBannerView("banner", MaxAdFormat.BANNER, bannerPosition, new Point(0, 8));
        MaxAdRegistry.createRewardedAd("reward");
    }

    @Test
    public void scriptsCreateAdsThatThePluginLoads() {
        MaxUnityPlugin.initialize();
        createAll("top_center");
        serve("inter");
        serve("banner");
        serve("reward");
        MaxUnityPlugin.loadInterstitial("inter");
        MaxUnityPlugin.showBanner("banner");
        MaxUnityPlugin.loadRewardedAd("reward");
        // Lets the main looper run for 500 ms, so the loads can start before the wait.
        waitMillis(500);
        // The SDK's hooks pass a load on once their check of the ad is set up.
        WebView banner = (WebView) ((ViewGroup) pluginMap("mAdViews").get("banner")).getChildAt(0);
        // The three load events may arrive in any order; only their presence is checked.
        MaxHookTest.await(() -> UnityPlayer.receivedMessages().containsAll(List.of(EVENTS + "OnAdLoadedEvent inter",
                EVENTS + "OnAdLoadedEvent banner", EVENTS + "OnAdLoadedEvent reward")), banner);

        assertEquals(List.of("inter"), List.copyOf(pluginMap("mInterstitials").keySet()));
        assertEquals(List.of("reward"), List.copyOf(pluginMap("mRewardedAds").keySet()));
        // Each map holds exactly the one unit created, and the banner's position is recorded.
        assertEquals(Map.of("banner", "top_center"), pluginMap("mAdViewPositions"));
    }

    @Test
    public void existingAdUnitIsReused() {
        MaxUnityPlugin.initialize();
        createAll("top_center");
        Object inter = pluginMap("mInterstitials").get("inter");
        Object banner = pluginMap("mAdViews").get("banner");
        Object reward = pluginMap("mRewardedAds").get("reward");
        // Creating the same units again, with another banner position.
        createAll("bottom_center");

        assertSame(inter, pluginMap("mInterstitials").get("inter"));
        assertSame(banner, pluginMap("mAdViews").get("banner"));
        assertSame(reward, pluginMap("mRewardedAds").get("reward"));
        // The first position stays, so an existing banner is neither recreated nor moved.
        assertEquals("top_center", pluginMap("mAdViewPositions").get("banner"));
    }

    @Test
    public void removeAdDropsMonitoringOfItsFormatOnly() {
        MaxUnityPlugin.initialize();
        createAll("top_center");
        Map<?, ?> before = Map.of("inter", pluginMap("mInterstitials").get("inter"),
                "banner", pluginMap("mAdViews").get("banner"), "reward", pluginMap("mRewardedAds").get("reward"));
        // These two formats match no created unit; the state after the three matching removals is
        // checked below.
        MaxAdRegistry.removeAd(AdFormat.NATIVE, "inter");
        MaxAdRegistry.removeAd(AdFormat.REWARDED_INTERSTITIAL, "reward");
        MaxAdRegistry.removeAd(AdFormat.BANNER, "banner");
        MaxAdRegistry.removeAd(AdFormat.INTERSTITIAL, "inter");
        MaxAdRegistry.removeAd(AdFormat.REWARDED, "reward");

        // The ads stay in the plugin's maps; only their monitoring ends.
        assertSame(before.get("inter"), pluginMap("mInterstitials").get("inter"));
        assertSame(before.get("banner"), pluginMap("mAdViews").get("banner"));
        assertSame(before.get("reward"), pluginMap("mRewardedAds").get("reward"));
        // UNKNOWN means AppHarbr no longer holds a verdict for that ad.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(before.get("inter"), AdFormat.INTERSTITIAL).getAdStateResult());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(before.get("banner"), AdFormat.BANNER).getAdStateResult());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(before.get("reward"), AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void blockedCreativeOfABridgeAdIsBlockedUntilItsMonitoringIsRemoved() {
        List<String> analyzed = new CopyOnWriteArrayList<>();
        // A static listener on AHUnityMediators, replaced here so that blocks reported for bridge
        // ads are logged in analyzed.
        AHUnityMediators.ahAnalyze = new AHAnalyze() {
            public void onAdBlocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons) { analyzed.add("blocked " + adFormat); }
            public void onAdAnalyzed(Object ad, AdSdk network, AdFormat adFormat, String unitId, AHAdAnalyzedResult result) { }
        };
        // AppHarbr must be initialised before the plugin so the interstitial is monitored from
        // creation.
        MaxHookTest.await(AppHarbr::isInitialized, null);
        MaxUnityPlugin.initialize();
        MaxAdRegistry.createInterstitial("inter");
        MaxAdServer.serve("inter", new MaxAdServer.Creative("AppLovin", MaxHookTest.APPLOVIN_ADAPTER, "p1", "c1", MaxHookTest.BLOCKED));
        MaxUnityPlugin.loadInterstitial("inter");
        MaxHookTest.await(() -> UnityPlayer.receivedMessages().contains(EVENTS + "OnAdLoadedEvent inter"), null);
        MaxUnityPlugin.showInterstitial("inter");
        MaxHookTest.cover(game);
        // The full-screen activity is built from the intent the current Unity activity started on
        // show.
        Activity screen = Robolectric.buildActivity(AppLovinFullscreenActivity.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The ad object is taken from the plugin's map, so its verdict can be queried directly.
        Object ad = pluginMap("mInterstitials").get("inter");
        MaxHookTest.await(() -> !analyzed.isEmpty(), page);

        assertEquals(List.of("blocked INTERSTITIAL"), analyzed);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        MaxAdRegistry.removeAd(AdFormat.INTERSTITIAL, "inter");
        // Removing its monitoring clears the BLOCKED result back to UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void missingAdManagerDoesNothing() {
        // initialize is not called, so the ad manager is null. Creating and removing ads across
        // all formats must throw nothing and send no messages.
        createAll("top_center");
        for (AdFormat format : AdFormat.values()) {
            MaxAdRegistry.removeAd(format, "inter");
        }
        assertNull(MaxSdkReferenceHolder.getInstance().getAdManager());
        assertEquals(List.of(), UnityPlayer.receivedMessages());
    }
}
