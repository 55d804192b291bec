/*
 * Drives each AdSdk.FACEBOOK ad format through the AppHarbr entry points against creatives served
 * by CreativeServer, and checks each verdict through the block messages collected in heard and
 * AppHarbr.getAdResult. Banner, interstitial and rewarded tests also check the callbacks recorded
 * in app. Those three tests hand the SDK ad and a recording proxy listener to AppHarbr, and the ad
 * then uses the wrapped listener AppHarbr returns. Native tests instead ask AdTypeResolver for the
 * wrapper it picks for the loaded ad. The page field carries the WebView currently rendering a
 * creative between helpers, so it must be set from the banner's first child or by showScreen
 * before MaxHookTest.step or await can step it.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.AdListener;
import com.gacebook.ads.AdView;
import com.gacebook.ads.AudienceNetworkActivity;
import com.gacebook.ads.InterstitialAd;
import com.gacebook.ads.InterstitialAdExtendedListener;
import com.gacebook.ads.NativeAd;
import com.gacebook.ads.NativeAdBase;
import com.gacebook.ads.NativeAdListener;
import com.gacebook.ads.NativeBannerAd;
import com.gacebook.ads.RewardedVideoAd;
import com.gacebook.ads.S2SRewardedVideoAdListener;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;

/** Facebook: the network's ads handed to the entry class are checked by their hooks. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest extends NetworkAdsTest {
    /**
     * The two creatives differ only in the image host, so any difference in verdict across these
     * tests comes from that host alone.
     */
    static final String BLOCKED = "<html><body><img src=\"https://cdn.bad-ads.example/pixel.png\"></body></html>";
    static final String CLEAN = "<html><body><img src=\"https://cdn.clean.example/pixel.png\"></body></html>";

    /**
     * Each test starts with a fresh instance, so this is null until a helper or the banner test
     * assigns it; it is reassigned after every load or show.
     */
    private WebView page;

    /**
     * A banner is loaded with a blocked creative and then reloaded with a clean one; the state
     * recorded for the view must follow the latest load rather than stay at BLOCKED.
     */
    @Test
    public void bannerCallingABlockedDomainIsBlockedUntilItRefreshes() {
        CreativeServer.serve("facebook", "fb-banner", new CreativeServer.Creative("fb-c1", BLOCKED));
        AdView adView = new AdView(activity, "fb-banner");
        activity.setContentView(adView);
        // The ad listens through the wrapper AppHarbr returns around the recorder, so the SDK's
        // callbacks pass the hook before the app records them in app.
        adView.setAdListener(AppHarbr.addBannerView(AdSdk.FACEBOOK, adView, recorder(AdListener.class), ahListener));
        adView.loadAd();
        // On the first load page is still null here; the banner's WebView is read from its first
        // child only after this step.
        MaxHookTest.step(page);
        page = (WebView) adView.getChildAt(0);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        // Exactly one block message is expected, carrying the format and the reason list.
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
        // The app still heard onAdLoaded and onLoggingImpression although the ad was blocked, so
        // the block is reported through ahListener alongside the network's own callbacks.
        assertTrue(app.toString(), app.containsAll(List.of("onAdLoaded", "onLoggingImpression")));

        // The banner refreshes with a clean creative: the last load's verdict goes with it.
        CreativeServer.serve("facebook", "fb-banner", new CreativeServer.Creative("fb-c2", CLEAN));
        adView.loadAd();
        MaxHookTest.step(page);
        page = (WebView) adView.getChildAt(0);
        // A fixed twenty steps instead of an await, because the expected outcome is that nothing
        // new is heard: heard keeps only the first load's message, and the view's state drops to
        // UNKNOWN, not VERIFIED.
        for (int i = 0; i < 20; i++) MaxHookTest.step(page);
        assertEquals(1, heard.size());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
    }

    /**
     * The blocked and the clean interstitial run in one test on separate placements, so
     * heard.size() staying at 1 later shows the clean one added no message.
     */
    @Test
    public void interstitialCallingABlockedDomainIsBlockedAndACleanOneVerified() {
        InterstitialAd blocked = interstitial("fb-inter", BLOCKED);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.INTERSTITIAL).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("onAdLoaded", "onInterstitialDisplayed")));

        InterstitialAd clean = interstitial("fb-inter-clean", CLEAN);
        // Thirty steps on the clean interstitial's page, which showScreen set inside
        // interstitial(), give the hook time to finish; no new message and a VERIFIED state show
        // the clean creative passed.
        for (int i = 0; i < 30; i++) MaxHookTest.step(page);
        assertEquals(1, heard.size());
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(clean, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlockedAndACleanOneVerified() {
        RewardedVideoAd blocked = rewarded("fb-rewarded", BLOCKED);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.REWARDED).getAdStateResult());
        // The rewarded flow matches the interstitial test, but its listener type is
        // S2SRewardedVideoAdListener and the display callback checked is onLoggingImpression.
        assertTrue(app.toString(), app.containsAll(List.of("onAdLoaded", "onLoggingImpression")));

        RewardedVideoAd clean = rewarded("fb-rewarded-clean", CLEAN);
        for (int i = 0; i < 30; i++) MaxHookTest.step(page);
        assertEquals(1, heard.size());
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(clean, AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void nativeAdWithABlockedAssetIsBlockedAndACleanOneVerified() {
        // Native ads carry their assets as JSON instead of HTML, and the icon URL decides the
        // verdict; the resolver's result is asserted first, and the block message must still
        // arrive afterwards.
        NativeAd blocked = loaded(new NativeAd(activity, "fb-native"), "{\"headline\":\"Play\",\"icon\":\"https://cdn.bad-ads.example/icon.png\"}");
        assertEquals(AdStateResult.BLOCKED, nativeResult(blocked));
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
        // The clean ad reuses the placement, and loaded() serves the new assets before loading, so
        // this load gets the clean icon.
        NativeAd clean = loaded(new NativeAd(activity, "fb-native"), "{\"headline\":\"Play\",\"icon\":\"https://cdn.clean.example/icon.png\"}");
        assertEquals(AdStateResult.VERIFIED, nativeResult(clean));
    }

    @Test
    public void nativeBannerAdWithABlockedAssetIsBlocked() {
        // NativeBannerAd goes through the same resolver and reports its block under the NATIVE
        // format as well.
        NativeBannerAd blocked = loaded(new NativeBannerAd(activity, "fb-native-banner"), "{\"headline\":\"Play\",\"icon\":\"https://cdn.bad-ads.example/icon.png\"}");
        assertEquals(AdStateResult.BLOCKED, nativeResult(blocked));
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /**
     * Serves the assets under the ad's own placement id, attaches a plain recorder with no
     * AppHarbr wrapping, loads, and waits until the ad reports loaded; the check itself happens
     * later in nativeResult.
     */
    private <T extends NativeAdBase> T loaded(T ad, String assets) {
        CreativeServer.serve("facebook", ad.getPlacementId(), new CreativeServer.Creative("c-native", assets));
        ad.setAdListener(recorder(NativeAdListener.class));
        ad.loadAd();
        MaxHookTest.await(ad::isAdLoaded, page);
        return ad;
    }

    /** A native ad is checked by the hook the native builder picks for it. */
    private AdStateResult nativeResult(NativeAdBase ad) {
        try {
            return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.FACEBOOK, ad, null, ahListener)).getAdResult().getAdStateResult();
        } catch (AdIntegrationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The order is needed: serve, wrap the recorder with addInterstitial, load, wait, show, and
     * only then showScreen, since the activity it builds comes from the intent show() fires.
     */
    private InterstitialAd interstitial(String placement, String html) {
        CreativeServer.serve("facebook", placement, new CreativeServer.Creative("c-" + placement, html));
        InterstitialAd ad = new InterstitialAd(activity, placement);
        ad.setAdListener(AppHarbr.addInterstitial(AdSdk.FACEBOOK, ad, recorder(InterstitialAdExtendedListener.class), ahListener));
        ad.loadAd();
        MaxHookTest.await(ad::isAdLoaded, page);
        ad.show();
        showScreen();
        return ad;
    }

    /**
     * Rewarded counterpart of interstitial(), with the same serve, wrap, load, show and showScreen
     * order.
     */
    private RewardedVideoAd rewarded(String placement, String html) {
        CreativeServer.serve("facebook", placement, new CreativeServer.Creative("c-" + placement, html));
        RewardedVideoAd ad = new RewardedVideoAd(activity, placement);
        ad.setAdListener(AppHarbr.addRewardedAd(AdSdk.FACEBOOK, ad, recorder(S2SRewardedVideoAdListener.class), ahListener));
        ad.loadAd();
        MaxHookTest.await(ad::isAdLoaded, page);
        ad.show();
        showScreen();
        return ad;
    }

    /** The network's full-screen activity, started by show(). */
    private void showScreen() {
        // Robolectric does not launch the activity that show() requested, so the test takes that
        // intent from the app activity with getNextStartedActivity and builds the screen from it.
        Activity screen = Robolectric.buildActivity(AudienceNetworkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The creative's WebView is expected to be the first child of the screen's content frame.
        page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The app's own listener: it records the callbacks it hears. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The dynamic proxy implements any listener interface: each interface callback appends its
        // method name to app and returns null, which fits the void callbacks these listeners
        // declare.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered directly and never recorded: equals by identity,
            // hashCode by identity hash, and toString, the remaining case, with a fixed string.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
            app.add(method.getName());
            return null;
        });
    }
}
