/*
 * Loads MAX ads whose fill comes through the Vungle mediation adapter and checks AppHarbr's
 * verdict for each format. serve registers the creative with the creative server under "vungle"
 * and has the MAX ad server answer the unit with that adapter. The load helpers then wrap the
 * app's AppListener through AppHarbr, load the ad and wait until the listener notes "loaded". The
 * verdict is read from the heard log and from AppHarbr.getAdResult. HTML creatives are judged once
 * shown in Vungle's screen through assertBlocked, while JSON creatives are judged at load.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.impl.mediation.ads.NativeAdImpl;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.adapters.VungleMediationAdapter;
import com.lanlevio.mediation.ads.MaxAdView;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.lanlevio.sdk.AppLovinSdk;
import com.wungle.ads.internal.ui.VungleActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;

/**
 * Vungle: the app has no Vungle hook (AdFactory has no Vungle case), so its ads are checked as the network
 * filling a MAX ad through the mediation SDK's Vungle adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleAdsTest extends NetworkAdsTest {
    @Test
    public void maxInterstitialFilledByVungleCallingABlockedDomainIsBlocked() {
        MaxInterstitialAd ad = loadInterstitial("vungle-inter", BLOCKED);
        // Showing the ad starts Vungle's activity, which assertBlocked then builds and runs.
        ad.showAd();
        assertBlocked(ad, AdFormat.INTERSTITIAL);
    }

    /** A Vungle creative whose content is JSON (a video and its end card) is checked by the JSON verifier at load. */
    @Test
    public void jsonInterstitialIsBlockedAtLoadAndVerifiedWhenClean() throws Exception {
        MaxInterstitialAd blocked = loadInterstitial("vungle-json-blocked", videoJson("https://cdn.bad-ads.example/end.html"));
        // A JSON creative is judged at load, so the block is heard without showing the ad.
        await(() -> !heard.isEmpty(), null);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.INTERSTITIAL).getAdStateResult());
        MaxInterstitialAd clean = loadInterstitial("vungle-json-clean", videoJson("https://cdn.clean.example/end.html"));
        // The verdict comes asynchronously, so the test waits until it leaves UNKNOWN before
        // asserting VERIFIED.
        await(() -> AppHarbr.getAdResult(clean, AdFormat.INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN, null);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(clean, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    private static String videoJson(String endCard) throws Exception {
        return new JSONObject().put("video", "https://cdn.clean.example/v.mp4").put("endcard", endCard).toString();
    }

    /** The app's part: a MAX interstitial whose listener is the one the entry class hands back, loaded. */
    private MaxInterstitialAd loadInterstitial(String unit, String markup) {
        serve(unit, markup);
        MaxInterstitialAd ad = new MaxInterstitialAd(unit, AppLovinSdk.getInstance(activity), activity);
        MaxAdListener own = new AppListener();
        // The ad reports to the listener that addInterstitial returns, and that listener forwards
        // calls to own, which is how the app still hears "loaded".
        ad.setListener(AppHarbr.addInterstitial(AdSdk.MAX, ad, own, ahListener));
        // app is shared across loads in one test, so the index taken here makes the wait and the
        // "loaded" check look only at the entry this load adds. For the second load in the JSON
        // test, before is 1 and app.get(1) is checked.
        int before = app.size();
        ad.loadAd();
        await(() -> app.size() > before, null);
        assertEquals("loaded", app.get(before));
        return ad;
    }

    @Test
    public void maxRewardedFilledByVungleCallingABlockedDomainIsBlocked() {
        MaxRewardedAd ad = loadRewarded("vungle-rewarded", BLOCKED);
        ad.showAd();
        assertBlocked(ad, AdFormat.REWARDED);
    }

    @Test
    public void jsonRewardedIsVerifiedWhenClean() throws Exception {
        MaxRewardedAd ad = loadRewarded("vungle-rewarded-json", videoJson("https://cdn.clean.example/end.html"));
        await(() -> AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult() != AdStateResult.UNKNOWN, null);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
    }

    private MaxRewardedAd loadRewarded(String unit, String markup) {
        serve(unit, markup);
        // Rewarded ads come from the getInstance factory rather than a constructor.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(unit, AppLovinSdk.getInstance(activity), activity);
        MaxRewardedAdListener own = new AppListener();
        ad.setListener(AppHarbr.addRewardedAd(AdSdk.MAX, ad, own, ahListener));
        ad.loadAd();
        await(() -> !app.isEmpty(), null);
        // Unlike loadInterstitial, this expects app to hold exactly one entry, so each test calls
        // it once.
        assertEquals(List.of("loaded"), app);
        return ad;
    }

    @Test
    public void maxBannerFilledByVungleCallingABlockedDomainIsBlocked() {
        serve("vungle-banner", BLOCKED);
        MaxAdView adView = new MaxAdView("vungle-banner", MaxAdFormat.BANNER, AppLovinSdk.getInstance(activity), activity);
        // The banner is attached to the content view before it loads.
        activity.setContentView(adView);
        MaxAdViewAdListener own = new AppListener();
        adView.setListener(AppHarbr.addBannerView(AdSdk.MAX, adView, own, ahListener));
        adView.loadAd();
        // First the load must reach the app; then the verdict is awaited with the banner's
        // WebView, found inside the ad view.
        await(() -> app.contains("loaded"), null);
        await(() -> !heard.isEmpty(), WebViewFinder.findWebViewIn(adView));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
    }

    /** A MAX native ad filled by Vungle, handed to the native builder: its assets decide. */
    @Test
    public void maxNativeFilledByVungleFollowsItsAssets() throws Exception {
        // Both native creatives share the title, body and call-to-action text, so only the main
        // image URL differs.
        assertEquals(AdStateResult.BLOCKED, nativeResult("vungle-native-blocked", "https://cdn.bad-ads.example/main.png"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("vungle-native-clean", "https://cdn.clean.example/main.png"));
    }

    private AdStateResult nativeResult(String unit, String image) throws Exception {
        serve(unit, new JSONObject().put("title", "Play now").put("bodyText", "A game").put("callToActionText", "Install")
                .put("mainImage", image).toString());
        // A thread-safe list, because the await loop reads it while the load callback adds to it.
        List<MaxAd> loaded = new CopyOnWriteArrayList<>();
        new NativeAdImpl(unit, AppLovinSdk.getInstance(activity), activity).loadAd(new NativeAdImpl.Listener() {
            public void onNativeAdLoaded(MaxAd ad) { loaded.add(ad); }
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) { app.add("loadFailed"); }
        });
        await(() -> !loaded.isEmpty(), null);
        // The loaded MaxAd is wrapped in MediationParams as a MAX ad and passed to the native type
        // resolver, whose result state is returned.
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.MAX, loaded.get(0), null, ahListener)).getAdResult().getAdStateResult();
    }

    /**
     * MAX's answer for the ad unit: its Vungle adapter, whose placement (named as the unit) serves the markup. The tests
     * load with their application's SDK, which drives one adapter per network.
     */
    private static void serve(String unit, String markup) {
        // The Vungle creative is stored under the unit name with creative id "c-" plus the unit.
        CreativeServer.serve("vungle", unit, new CreativeServer.Creative("c-" + unit, markup));
        // MAX answers the unit with the Vungle adapter, placement equal to the unit and creative
        // id "max-" plus the unit. Its markup is null, so the markup comes from the Vungle
        // creative above.
        MaxAdServer.serve(unit, new MaxAdServer.Creative("Vungle", VungleMediationAdapter.class.getName(), unit, "max-" + unit, null));
    }

    /** Vungle's screen comes up over the app's; the blocked creative is reported and the screen closed. */
    private void assertBlocked(Object ad, AdFormat format) {
        MaxHookTest.cover(launcher);
        // Vungle's activity is built from the intent the app's activity started when the ad was
        // shown.
        VungleActivity screen = Robolectric.buildActivity(VungleActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The first child of the screen's content view is the creative's WebView, which is passed
        // to await.
        await(() -> !heard.isEmpty(), (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(List.of("blocked " + format + " [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, format).getAdStateResult());
        // After the block the screen closes itself; the test waits until it is finishing.
        await(screen::isFinishing, null);
    }

    /** The app's listener of its MAX ads: it notes the load. */
    private class AppListener implements MaxRewardedAdListener, MaxAdViewAdListener {
        public void onAdLoaded(MaxAd maxAd) { app.add("loaded"); }
        public void onAdLoadFailed(String unit, MaxError error) { app.add("loadFailed"); }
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
}
