/*
 * Tests that a Unity banner registered with AppHarbr is blocked, and that AdMob interstitial and
 * rewarded ads filled through AdMob's Unity mediation adapter are blocked or muted. serve sets up
 * both sides: CreativeServer gives the Unity placement named after the unit its markup, and
 * AdServer answers the AdMob unit with the Unity adapter. The full-screen tests load through AdMob
 * with an AppHarbr hook that fills an AH handle, then show the ad. showScreen then builds Unity's
 * AdUnitActivity, whose content holds a wrapper with the video player first and the page second.
 * assertBlocked checks the report and the result keyed by the handle, then waits for the screen to
 * finish.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.interstitial.InterstitialAd;
import com.google.android.gms.bds.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;
import com.unity3d.tervices.ads.adunit.AdUnitActivity;
import com.unity3d.tervices.ads.video.VideoPlayerView;
import com.unity3d.tervices.banners.BannerErrorInfo;
import com.unity3d.tervices.banners.BannerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;

/**
 * Unity Ads banners handed to the entry class are checked; Unity interstitials and rewarded ads, which have
 * no hook of their own, are checked as the network filling an AdMob ad through AdMob's Unity adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest extends NetworkAdsTest {
    static final String UNITY_ADAPTER = "com.google.ads.mediation.unity.UnityMediationAdapter";

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("unity", "banner-1", new CreativeServer.Creative("c-banner", BLOCKED));
        BannerView banner = new BannerView(activity, "banner-1");
        activity.setContentView(banner);
        BannerView.IListener own = new BannerView.IListener() {
            public void onBannerLoaded(BannerView bannerView) { app.add("loaded"); }
            public void onBannerShown(BannerView bannerView) { app.add("shown"); }
            public void onBannerClick(BannerView bannerView) { }
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) { app.add("failed"); }
            public void onBannerLeftApplication(BannerView bannerView) { }
        };
        // The hook takes the app's listener from the view and puts its own there.
        banner.setListener(own);
        // The listener this returns is not used.
        AppHarbr.addBannerView(AdSdk.UNITY, banner, own, ahListener);
        banner.load();
        // Waits until the banner has any child before its first child is cast to WebView.
        await(() -> banner.getChildCount() > 0, null);
        await(() -> !heard.isEmpty(), (WebView) banner.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
        // The app list holds only loaded, so the banner's shown callback did not reach the app's
        // listener.
        assertEquals(List.of("loaded"), app);
    }

    @Test
    public void admobInterstitialFilledByUnityCallingABlockedDomainIsBlocked() {
        assertBlocked(showInterstitial("unity-inter", BLOCKED), AdFormat.INTERSTITIAL);
    }

    @Test
    public void admobInterstitialFilledByUnityStartingWithSoundIsMutedAndItsAutoplayReported() {
        // The clean markup calls no blocked domain; the test is only about sound.
        showInterstitial("unity-sound", MaxHookTest.CLEAN);
        AdUnitActivity screen = showScreen();
        // Only an autoplay report whose meta.adup names this unit ends the wait, so reports left
        // by other ads do not count.
        await(() -> MutingTest.autoplayReports().stream().anyMatch(r -> r.fields.getAsJsonObject("meta").get("adup").getAsString().equals("unity-sound")), page(screen));
        // The player is the first child of the wrapper in the content view; page takes the second.
        VideoPlayerView player = (VideoPlayerView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(0f, player.getVolume(), 0f);
    }

    @Test
    public void admobRewardedFilledByUnityCallingABlockedDomainIsBlocked() {
        serve("unity-rewarded", BLOCKED);
        AHAdMobRewardedAd handle = new AHAdMobRewardedAd();
        // The hook wraps the app's callback, which only records loaded; the loaded RewardedAd is
        // read back through the handle.
        RewardedAdLoadCallback hook = AppHarbr.addRewardedAd(AdSdk.ADMOB, handle, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) { app.add("loaded"); }
        }, ahListener);
        RewardedAd.load(activity, "unity-rewarded", new AdRequest.Builder().build(), hook);
        // Any entry counts, as onAdLoaded is the only callback that adds one.
        await(() -> !app.isEmpty(), null);
        // The reward callback records rewarded, but assertBlocked checks only heard, the result
        // and the screen.
        handle.getAdMobRewardedAd().show(activity, reward -> app.add("rewarded"));
        assertBlocked(handle, AdFormat.REWARDED);
    }

    /** AdMob's answer for the ad unit: its Unity adapter, whose placement (named as the unit) serves the markup. */
    private static void serve(String unit, String markup) {
        Bundle credentials = new Bundle();
        // The credentials name the placement after the unit itself, the same key CreativeServer
        // serves the markup under.
        credentials.putString("placement_id", unit);
        CreativeServer.serve("unity", unit, new CreativeServer.Creative("c-" + unit, markup));
        // AdMob's own creative has empty markup; what is shown comes from the Unity placement.
        AdServer.serve(unit, new AdServer.Creative(UNITY_ADAPTER, credentials, "c-" + unit, ""));
    }

    /** The app loads AdMob's interstitial for the unit, filled by Unity, and shows it. */
    private AHAdMobInterstitialAd showInterstitial(String unit, String markup) {
        serve(unit, markup);
        AHAdMobInterstitialAd handle = new AHAdMobInterstitialAd();
        InterstitialAdLoadCallback hook = AppHarbr.addInterstitial(AdSdk.ADMOB, handle, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) { app.add("loaded"); }
        }, ahListener);
        InterstitialAd.load(activity, unit, new AdRequest.Builder().build(), hook);
        await(() -> !app.isEmpty(), null);
        // Showing starts Unity's screen; the caller builds it with showScreen.
        handle.getAdMobInterstitialAd().show(activity);
        return handle;
    }

    /** Unity's screen comes up over the app's. */
    private AdUnitActivity showScreen() {
        MaxHookTest.cover(launcher);
        // Builds the activity from the intent the show started.
        return Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The shown ad's page, over its video player. */
    private static WebView page(AdUnitActivity screen) {
        // The page is the second child of the wrapper in the content view, over the player that is
        // its first.
        return (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    /** Unity's screen comes up over the app's; the blocked creative is reported and the screen closed. */
    private void assertBlocked(Object handle, AdFormat format) {
        AdUnitActivity screen = showScreen();
        await(() -> !heard.isEmpty(), page(screen));
        assertEquals(List.of("blocked " + format + " [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(handle, format).getAdStateResult());
        // Finally waits until the AdUnitActivity is finishing, which is how the blocked ad is
        // closed.
        await(screen::isFinishing, null);
    }
}
