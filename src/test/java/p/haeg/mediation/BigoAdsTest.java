/*
 * Checks that MAX ads filled by the Bigo mediation adapter are handled as Bigo ads by the
 * ad-quality SDK. The first test goes step by step: it resolves the waterfall's adapter class to
 * BIGO_ADS, then follows the config's md field paths with DeepSearch from the MAX ad to the Bigo
 * InterstitialAd and on to its WebView. The other tests take the app's path. Each serves a Bigo
 * creative through CreativeServer and a MAX waterfall entry through MaxAdServer, wraps the app's
 * listener with AppHarbr, loads and shows the ad, and waits for the block event. The native test
 * resolves the loaded MaxAd through AdTypeResolver instead. After each test, the Bigo SDK's appId
 * is cleared by reflection, and each test that launches the app cancels the synchronizer itself.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdUser.waitMillis;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.impl.mediation.ads.NativeAdImpl;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.adapters.BigoAdsMediationAdapter;
import com.lanlevio.mediation.ads.MaxAdView;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdActivity;
import sg.bigo.ads.api.InterstitialAd;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;
import standin.server.ConfigServer;

/** Bigo: a MAX interstitial filled by the Bigo mediation adapter is a Bigo ad to the ad-quality SDK and checked as one. */
@RunWith(RobolectricTestRunner.class)
public class BigoAdsTest {

    /** The next test starts as a new app process would: the Bigo SDK not initialized. */
    @After
    public void uninitializeBigo() throws Exception {
        // appId is static, so it is read and written with a null receiver; setAccessible is needed
        // because the field is not public.
        java.lang.reflect.Field appId = BigoAdSdk.class.getDeclaredField("appId");
        appId.setAccessible(true);
        appId.set(null, null);
    }

    @Test
    public void maxInterstitialFilledByBigoIsResolvedAndFoundAsBigoAd() {
        // Unlike the other tests, the activity is built directly, so the SDK config must be stored
        // and loaded by hand below.
        Activity activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        // LocalStorage must exist before storeConfig can write the config.
        LocalStorage.getInstance(activity);
        SdkHolder.INSTANCE.getSdkConfig().storeConfig(ConfigServer.read("sdk_config.json"));
        // reload must follow storeConfig so the adapters are built from the config just stored.
        AdapterManager.getInstance().reload();
        CreativeServer.serve("bigo", "app1-max", new CreativeServer.Creative("bigo-c1", "<html><img src=\"https://cdn.clean.example/a.png\"></html>"));
        // The waterfall entry names the BIGO network and the adapter class and points at the
        // app1-max placement; its MAX creative id differs from bigo-c1, so the check below shows
        // the Bigo id.
        MaxAdServer.serve("unit-bigo", new MaxAdServer.Creative("BIGO", BigoAdsMediationAdapter.class.getName(), "app1-max", "max-c1", null));
        List<String> events = new ArrayList<>();
        List<MaxAd> loaded = new ArrayList<>();
        MaxInterstitialAd ad = new MaxInterstitialAd("unit-bigo", AppLovinSdk.getInstance(activity), activity);
        ad.setListener(new MaxAdListener() {
            // The loaded MaxAd is kept so its waterfall can be read afterwards.
            public void onAdLoaded(MaxAd maxAd) { loaded.add(maxAd); events.add("loaded " + maxAd.getCreativeId()); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { events.add("loadFailed " + error.getCode()); }
            public void onAdDisplayed(MaxAd maxAd) { events.add("displayed"); }
            public void onAdHidden(MaxAd maxAd) { events.add("hidden"); }
            public void onAdClicked(MaxAd maxAd) { events.add("clicked"); }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { events.add("displayFailed"); }
        });
        ad.loadAd();
        // Fixed waits stand in for conditions here; the load must finish within them.
        waitMillis(1500);
        ad.showAd();
        // showAd only records an intent for the Bigo AdActivity; the test builds that screen from
        // the next started intent so the ad is actually shown.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        waitMillis(1500);

        // The adapter class name of the first network response in the waterfall is the input the
        // SDK resolves.
        String adapter = loaded.get(0).getWaterfall().getNetworkResponses().get(0).getMediatedNetwork().getAdapterClassName();
        assertEquals(AdSdk.BIGO_ADS, AdapterManager.getInstance().resolveAdSdk(AdSdk.MAX, adapter, AdFormat.INTERSTITIAL));
        // The adapter for Bigo interstitials is a BigoInterstitialConfig; its md paths drive both
        // searches below.
        BigoInterstitialConfig config = (BigoInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL);
        // Searches from the MAX ad along the configured field path to the Bigo InterstitialAd,
        // caching the find under its AdObjectType.
        InterstitialAd bigoAd = DeepSearch.findCached(AdObjectType.BIGO_INTERSTITIAL_OBJECT, InterstitialAd.class, ad, config.getInterstitialDetails().getMd());
        assertEquals("bigo-c1", bigoAd.getCreativeId());
        // A second search starts from the Bigo ad and finds the WebView that shows the creative.
        WebView page = DeepSearch.findCached(AdObjectType.BIGO_INTERSTITIAL_WV, WebView.class, bigoAd, config.getWvDetails().getMd());
        assertEquals(CreativePage.class, page.getClass());
        // Tearing the ad screen down is what produces the hidden event.
        screen.pause().stop().destroy();
        assertEquals(List.of("loaded bigo-c1", "displayed", "hidden"), events);
    }

    /** The app's path: the MAX interstitial handed to the entry class; its Bigo creative calling a blocked domain is blocked. */
    @Test
    public void maxInterstitialFilledByBigoCallingABlockedDomainIsBlocked() {
        // Launches through MaxHookTest so the SDK starts the way the app starts it.
        Activity activity = startApp();
        CreativeServer.serve("bigo", "app1-max", new CreativeServer.Creative("bigo-c2", MaxHookTest.BLOCKED));
        MaxAdServer.serve("unit-bigo", new MaxAdServer.Creative("BIGO", BigoAdsMediationAdapter.class.getName(), "app1-max", "max-c2", null));
        List<String> heard = new ArrayList<>();
        List<String> events = new ArrayList<>();
        MaxInterstitialAd ad = new MaxInterstitialAd("unit-bigo", AppLovinSdk.getInstance(activity), activity);
        MaxAdListener own = new MaxAdListener() {
            public void onAdLoaded(MaxAd maxAd) { events.add("loaded"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { events.add("loadFailed " + error.getCode()); }
            public void onAdDisplayed(MaxAd maxAd) { events.add("displayed"); }
            public void onAdHidden(MaxAd maxAd) { events.add("hidden"); }
            public void onAdClicked(MaxAd maxAd) { events.add("clicked"); }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { events.add("displayFailed"); }
        };
        // MAX is given the listener AppHarbr returns, which wraps the app's own listener, so the
        // SDK sees every ad event before the app does.
        ad.setListener(AppHarbr.addInterstitial(AdSdk.MAX, ad, own, (blocked, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons))));
        ad.loadAd();
        MaxHookTest.await(() -> events.contains("loaded"), null);
        ad.showAd();
        // As in the first test, the ad screen is built from the intent that showAd started.
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The creative's WebView, the first child of the screen's content view, is handed to await
        // together with the condition.
        MaxHookTest.await(() -> !heard.isEmpty(), (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // Exactly one block event is heard, for INTERSTITIAL, and its reason list holds only the
        // reason valueOf(1) gives.
        assertEquals(List.of("INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        // No @After in this class stops the rounds that the app launch started, so this test stops
        // them itself.
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    /** The app's path: a MAX banner filled by Bigo, handed to the entry class; its creative calling a blocked domain is blocked. */
    @Test
    public void maxBannerFilledByBigoCallingABlockedDomainIsBlocked() {
        Activity activity = startApp();
        CreativeServer.serve("bigo", "app1-max", new CreativeServer.Creative("bigo-b1", MaxHookTest.BLOCKED));
        MaxAdServer.serve("unit-bigo-banner", new MaxAdServer.Creative("BIGO", BigoAdsMediationAdapter.class.getName(), "app1-max", "max-b1", null));
        List<String> heard = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        MaxAdView adView = new MaxAdView("unit-bigo-banner", MaxAdFormat.BANNER, AppLovinSdk.getInstance(activity), activity);
        // Making the view the activity's content attaches it, so the banner can display without a
        // showAd call.
        activity.setContentView(adView);
        adView.setListener(AppHarbr.addBannerView(AdSdk.MAX, adView, new AppListener(events), (ad, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons))));
        adView.loadAd();
        MaxHookTest.await(() -> events.contains("loaded"), null);
        // WebViewFinder finds the creative's WebView inside the banner view.
        MaxHookTest.await(() -> !heard.isEmpty(), WebViewFinder.findWebViewIn(adView));
        assertEquals(List.of("BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    /** The app's path: a MAX rewarded ad filled by Bigo, handed to the entry class; its creative calling a blocked domain is blocked. */
    @Test
    public void maxRewardedFilledByBigoCallingABlockedDomainIsBlocked() {
        // The controller is kept because cover needs it after showAd.
        ActivityController<FakerActivity> app = MaxHookTest.launchApp();
        Activity activity = app.get();
        CreativeServer.serve("bigo", "app1-max", new CreativeServer.Creative("bigo-r1", MaxHookTest.BLOCKED));
        MaxAdServer.serve("unit-bigo-rewarded", new MaxAdServer.Creative("BIGO", BigoAdsMediationAdapter.class.getName(), "app1-max", "max-r1", null));
        List<String> heard = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        MaxRewardedAd ad = MaxRewardedAd.getInstance("unit-bigo-rewarded", AppLovinSdk.getInstance(activity), activity);
        ad.setListener(AppHarbr.addRewardedAd(AdSdk.MAX, ad, new AppListener(events), (blocked, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons))));
        ad.loadAd();
        MaxHookTest.await(() -> events.contains("loaded"), null);
        ad.showAd();
        MaxHookTest.cover(app);
        // The rewarded ad screen is built from the intent that showAd started.
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        MaxHookTest.await(() -> !heard.isEmpty(), (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(List.of("REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
        // The test also waits until the ad screen is finishing after the block.
        MaxHookTest.await(screen::isFinishing, null);
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    /** The app's listener of its MAX banner and rewarded ads: it notes the load. */
    private static class AppListener implements MaxRewardedAdListener, MaxAdViewAdListener {
        /**
         * The list shared with the test, which waits on its "loaded" entry.
         */
        private final List<String> events;
        AppListener(List<String> events) { this.events = events; }
        public void onAdLoaded(MaxAd maxAd) { events.add("loaded"); }
        /**
         * A failed load is recorded with its error code, so the test's wait for "loaded" would
         * time out rather than pass.
         */
        public void onAdLoadFailed(String unit, MaxError error) { events.add("loadFailed " + error.getCode()); }
        public void onAdDisplayed(MaxAd maxAd) { }
        public void onAdHidden(MaxAd maxAd) { }
        public void onAdClicked(MaxAd maxAd) { }
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        public void onRewardedVideoStarted(MaxAd maxAd) { }
        public void onRewardedVideoCompleted(MaxAd maxAd) { }
        public void onUserRewarded(MaxAd maxAd, MaxReward reward) { }
        public void onAdExpanded(MaxAd maxAd) { }
        public void onAdCollapsed(MaxAd maxAd) { }
    }

    /** A MAX native ad filled by Bigo, handed to the native builder, is checked as a Bigo native ad: by its image. */
    @Test
    public void maxNativeAdFilledByBigoFollowsItsImage() throws Exception {
        Activity activity = startApp();
        List<String> heard = new CopyOnWriteArrayList<>();
        // An image on the blocked host gives BLOCKED.
        assertEquals(AdStateResult.BLOCKED, nativeResult(activity, "bigo-n1", "https://cdn.bad-ads.example/i.png", heard));
        // An image on the clean host gives VERIFIED.
        assertEquals(AdStateResult.VERIFIED, nativeResult(activity, "bigo-n2", "https://cdn.clean.example/i.png", heard));
        // Only the blocked ad reaches the callback, so exactly one NATIVE event is heard.
        assertEquals(List.of("NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    private static AdStateResult nativeResult(Activity activity, String creativeId, String image, List<String> heard) throws Exception {
        // Each call serves a new creative at the same placement before loading; the native body
        // carries only the image URL that the check follows.
        CreativeServer.serve("bigo", "app1-max", new CreativeServer.Creative(creativeId, "{\"image\": \"" + image + "\"}"));
        MaxAdServer.serve("unit-bigo-native", new MaxAdServer.Creative("BIGO", BigoAdsMediationAdapter.class.getName(), "app1-max", "max-" + creativeId, null));
        List<MaxAd> loaded = new CopyOnWriteArrayList<>();
        new NativeAdImpl("unit-bigo-native", AppLovinSdk.getInstance(activity), activity).loadAd(new NativeAdImpl.Listener() {
            public void onNativeAdLoaded(MaxAd ad) { loaded.add(ad); }
            // A failed native load fails the test, with the error code as the message.
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) { throw new AssertionError(error.getCode()); }
        });
        MaxHookTest.await(() -> !loaded.isEmpty(), null);
        // The MaxAd is passed as the ad, with no listener; the block callback records the format
        // and reasons in heard.
        MediationParams params = new MediationParams(AdSdk.MAX, loaded.get(0), null, (ad, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons)));
        // resolveNativeType decides the network behind the MaxAd and returns that ad's result.
        return AdTypeResolver.resolveNativeType(params).getAdResult().getAdStateResult();
    }

    private static Activity startApp() {
        // Launches the app through MaxHookTest, which starts the SDK, and returns its activity.
        return MaxHookTest.launchApp().get();
    }
}
