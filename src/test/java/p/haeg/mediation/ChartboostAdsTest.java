package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.impl.mediation.ads.CreativeWebView;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.adapters.ChartboostMediationAdapter;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.sdk.AppLovinSdk;
import com.zalvemex.sdk.Chartboost;
import com.zalvemex.sdk.ads.Banner;
import com.zalvemex.sdk.ads.Rewarded;
import com.zalvemex.sdk.callbacks.RewardedCallback;
import com.zalvemex.sdk.events.CacheError;
import com.zalvemex.sdk.events.CacheEvent;
import com.zalvemex.sdk.events.ClickEvent;
import com.zalvemex.sdk.events.RewardEvent;
import com.zalvemex.sdk.events.ShowError;
import com.zalvemex.sdk.events.ShowEvent;
import com.zalvemex.sdk.view.CBImpressionActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ads.CreativeServer;

/**
 * Chartboost: a direct mediator (XMediator) hands the Chartboost banner or rewarded ad its waterfall loaded to
 * the SDK; the Chartboost verifiers watch the creative's WebView (a creative calling a blocked domain is an incident on
 * display for the mediator's display listener) or check a JSON ad's parameters at load. A MAX interstitial filled by the
 * mediation SDK's Chartboost adapter is checked as a Chartboost interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAdsTest {
    private Activity activity;

    private ActivityController<FakerActivity> app;

    /** Each test starts as a new app process would: not yet used as a direct mediation's SDK. */
    @Before
    public void startApp() throws Exception {
        java.lang.reflect.Field integrated = AdQualityAdapterManager.class.getDeclaredField("mediationIntegrated");
        integrated.setAccessible(true);
        integrated.setBoolean(SdkManager.INSTANCE.getAdQualityManager(), false);
        app = MaxHookTest.launchApp();
        activity = app.get();
        Chartboost.startWithAppId(activity, "app-1", "signature-1");
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void bannerThroughXMediatorCallingABlockedDomainIsAnIncidentOnDisplay() {
        CreativeServer.serve("chartboost", "cb-banner", new CreativeServer.Creative("cb-c1", MaxHookTest.BLOCKED));
        Banner banner = new Banner(activity, "cb-banner");
        activity.setContentView(banner);
        banner.cache();
        assertTrue(banner.isCached());
        DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
        DirectMediationVerdictTest.App display = new DirectMediationVerdictTest.App();
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        manager.verifyAd(AdSdk.XMEDIATOR, AdFormat.BANNER, banner, null, AdSdk.CHARTBOOST, "unit-1", "cb-banner", null, "cb-c1", null, mediation);
        banner.show();
        manager.loadVerifiedAd(AdFormat.BANNER, banner, null, AdSdk.CHARTBOOST, "unit-1", "cb-banner", null, "cb-c1", null, display);
        InMobiAdsTest.await(() -> !display.heard.isEmpty(), (CreativeWebView) banner.getChildAt(0));
        assertEquals(List.of("incident on display Chartboost [" + AdBlockReason.valueOf(1) + "]"), display.heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
    }

    /** Rewarded (markup) under XMediator: the verifier finds the creative's WebView in the SDK's impression activity. */
    @Test
    public void rewardedThroughXMediatorCallingABlockedDomainIsAnIncidentOnDisplay() {
        Rewarded ad = rewarded("cb-rewarded", new CreativeServer.Creative("cb-c3", MaxHookTest.BLOCKED));
        DirectMediationVerdictTest.App display = new DirectMediationVerdictTest.App();
        Activity screen = showThroughXMediator(ad, "cb-rewarded", "cb-c3", display);
        InMobiAdsTest.await(() -> !display.heard.isEmpty(), (CreativeWebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(List.of("incident on display Chartboost [" + AdBlockReason.valueOf(1) + "]"), display.heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
    }

    /** Rewarded served as JSON (the ad's template parameters) under XMediator: checked at load, a clean one is verified (A7). */
    @Test
    public void cleanJsonRewardedThroughXMediatorIsVerified() {
        Rewarded ad = rewarded("cb-rewarded-json", new CreativeServer.Creative("cb-c4", "{\"video_link\": \"https://cdn.clean.example/v.mp4\", \"app_name\": \"Game\"}"));
        DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, AppHarbr.useAsDirectMediation().verifyAd(AdSdk.XMEDIATOR, AdFormat.REWARDED, ad, null,
                AdSdk.CHARTBOOST, "unit-1", "cb-rewarded-json", null, "cb-c4", null, mediation));
        InMobiAdsTest.await(() -> !mediation.heard.isEmpty());
        assertEquals(List.of("verified REWARDED Chartboost"), mediation.heard);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
    }

    /** A rewarded video (JSON) under XMediator starting with sound: its ExoPlayer, found from the video's SurfaceView, is muted and its autoplay reported. */
    @Test
    public void jsonRewardedVideoStartingWithSoundIsMutedAndItsAutoplayReported() {
        Rewarded ad = rewarded("cb-rewarded-video", new CreativeServer.Creative("cb-c7", "{\"video_link\": \"https://cdn.clean.example/v.mp4\"}"));
        CBImpressionActivity screen = showThroughXMediator(ad, "cb-rewarded-video", "cb-c7", new DirectMediationVerdictTest.App());
        InMobiAdsTest.await(() -> !MutingTest.autoplayReports().isEmpty());
        assertEquals(0f, screen.getPlayer().getVolume(), 0f);
    }

    @Test
    public void maxInterstitialFilledByChartboostCallingABlockedDomainIsBlocked() {
        List<String> heard = new CopyOnWriteArrayList<>();
        MaxInterstitialAd ad = maxInterstitial("cb-max", new CreativeServer.Creative("cb-c5", MaxHookTest.BLOCKED), heard);
        MaxHookTest.cover(app);
        ad.showAd();
        InMobiAdsTest.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Activity screen = Robolectric.buildActivity(CBImpressionActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        InMobiAdsTest.await(() -> !heard.isEmpty(), (CreativeWebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(List.of("INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        InMobiAdsTest.await(screen::isFinishing);
    }

    /** Its JSON creative (the ad's template parameters) is checked by the JSON verifier at load: a clean one is verified. */
    @Test
    public void cleanJsonMaxInterstitialFilledByChartboostIsVerified() {
        MaxInterstitialAd ad = maxInterstitial("cb-max-json", new CreativeServer.Creative("cb-c6",
                "{\"video_link\": \"https://cdn.clean.example/v.mp4\", \"app_name\": \"Game\"}"), new CopyOnWriteArrayList<>());
        InMobiAdsTest.await(() -> AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    /** The app's MAX interstitial for the unit, whose Chartboost location (named as the unit) serves the creative; loaded. */
    private MaxInterstitialAd maxInterstitial(String unit, CreativeServer.Creative creative, List<String> heard) {
        CreativeServer.serve("chartboost", unit, creative);
        MaxAdServer.serve(unit, new MaxAdServer.Creative("Chartboost", ChartboostMediationAdapter.class.getName(), unit, "max-" + unit, null));
        List<String> events = new CopyOnWriteArrayList<>();
        MaxInterstitialAd ad = new MaxInterstitialAd(unit, AppLovinSdk.getInstance(activity), activity);
        MaxAdListener own = new MaxAdListener() {
            public void onAdLoaded(MaxAd maxAd) { events.add("loaded"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { events.add("loadFailed"); }
            public void onAdDisplayed(MaxAd maxAd) { }
            public void onAdHidden(MaxAd maxAd) { }
            public void onAdClicked(MaxAd maxAd) { }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        };
        ad.setListener(AppHarbr.addInterstitial(AdSdk.MAX, ad, own, (blocked, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons))));
        ad.loadAd();
        InMobiAdsTest.await(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        return ad;
    }

    /** The app caches the location's rewarded ad (the creative queued for it). */
    /** The mediation verifies the rewarded ad, the app shows it, and it loads the verified ad when the impression activity is up. */
    private CBImpressionActivity showThroughXMediator(Rewarded ad, String location, String creativeId, DirectMediationVerdictTest.App display) {
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        manager.verifyAd(AdSdk.XMEDIATOR, AdFormat.REWARDED, ad, null, AdSdk.CHARTBOOST, "unit-1", location, null, creativeId, null, new DirectMediationVerdictTest.App());
        MaxHookTest.cover(app);
        ad.show();
        InMobiAdsTest.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        CBImpressionActivity screen = Robolectric.buildActivity(CBImpressionActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        manager.loadVerifiedAd(AdFormat.REWARDED, ad, null, AdSdk.CHARTBOOST, "unit-1", location, null, creativeId, null, display);
        return screen;
    }

    private Rewarded rewarded(String location, CreativeServer.Creative creative) {
        CreativeServer.serve("chartboost", location, creative);
        Rewarded ad = new Rewarded(location, new RewardedCallback() {
            public void onAdLoaded(CacheEvent event, CacheError error) { }
            public void onAdShown(ShowEvent event, ShowError error) { }
            public void onAdClicked(ClickEvent event) { }
            public void onRewardEarned(RewardEvent event) { }
        }, null);
        ad.cache();
        InMobiAdsTest.await(ad::isCached);
        return ad;
    }
}
