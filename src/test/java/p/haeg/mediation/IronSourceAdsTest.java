/*
 * Drives the network SDK's banner, interstitial and rewarded formats through the entry class under
 * Robolectric. Each test checks that a creative calling the blocked domain reaches the AHListener
 * and is recorded as BLOCKED, while the app's own listener still hears its callbacks. Each test
 * serves creatives, registers the ad with the entry class (installing the listener it hands back
 * where the format needs one), loads, shows, and then steps the main looper and the creative's
 * WebView scripts with MaxHookTest's helpers until a block is heard. Full-screen formats first go
 * through showScreen, which pauses the app's activity and builds the activity the SDK asked to
 * start.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.CLEAN;
import static p.haeg.mediation.MaxHookTest.await;
import static p.haeg.mediation.MaxHookTest.cover;
import static p.haeg.mediation.MaxHookTest.step;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.jronsource.mediationsdk.IronSource;
import com.jronsource.mediationsdk.IronSourceBannerLayout;
import com.jronsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.model.Placement;
import com.jronsource.mediationsdk.sdk.BannerListener;
import com.jronsource.mediationsdk.sdk.InterstitialListener;
import com.jronsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.jronsource.sdk.controller.ControllerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ads.CreativeServer;

/** ironSource banners, interstitials and rewarded videos handed to the entry class are checked. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAdsTest extends NetworkAdsTest {
    @Override
    public void startApp() {
        // The base start has to come first so that activity exists before the network SDK is
        // initialised with it.
        super.startApp();
        IronSource.init(activity, "app-key");
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        // The creative is keyed by network and placement kind; BLOCKED is the page that loads an
        // image from the blocked domain.
        CreativeServer.serve("ironsource", "banner", new CreativeServer.Creative("c-banner", BLOCKED));
        IronSourceBannerLayout banner = IronSource.createBanner(activity);
        activity.setContentView(banner);
        // Only the load outcome is recorded, so the final check can expect exactly one "loaded"
        // entry.
        BannerListener own = new BannerListener() {
            public void onBannerAdLoaded() { app.add("loaded"); }
            public void onBannerAdLoadFailed(IronSourceError error) { app.add("loadFailed"); }
            public void onBannerAdClicked() { }
            public void onBannerAdScreenPresented() { }
            public void onBannerAdScreenDismissed() { }
            public void onBannerAdLeftApplication() { }
        };
        // The hook takes the app's listener from the layout and puts its own there.
        banner.setBannerListener(own);
        // The app's listener is passed both here and on the layout above, so the hook can forward
        // the callbacks to it.
        AppHarbr.addBannerView(AdSdk.IRONSOURCE, banner, own, ahListener);
        IronSource.loadBanner(banner);
        // A null page makes each step only advance the main looper; the banner's WebView does not
        // exist until the load adds it as the layout's first child.
        await(() -> banner.getChildCount() > 0, null);
        await(() -> !heard.isEmpty(), (WebView) banner.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
        // A load failure would have added "loadFailed" and broken this exact match.
        assertEquals(List.of("loaded"), app);
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("ironsource", "interstitial", new CreativeServer.Creative("c-inter", BLOCKED));
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultInterstitial");
        InterstitialListener own = new InterstitialListener() {
            public void onInterstitialAdReady() { app.add("ready"); }
            public void onInterstitialAdLoadFailed(IronSourceError error) { app.add("loadFailed"); }
            public void onInterstitialAdOpened() { app.add("opened"); }
            public void onInterstitialAdClosed() { app.add("closed"); }
            public void onInterstitialAdShowSucceeded() { }
            public void onInterstitialAdShowFailed(IronSourceError error) { app.add("showFailed"); }
            public void onInterstitialAdClicked() { }
        };
        // The listener the SDK gets is the one the entry class hands back, so every interstitial
        // callback passes through the hook before reaching the app's own.
        IronSource.setInterstitialListener(AppHarbr.addInterstitial(AdSdk.IRONSOURCE, ad, own, ahListener));
        IronSource.loadInterstitial();
        // Readiness is awaited before showing because the SDK is only asked to show once the app
        // has been told the ad is ready.
        await(() -> app.contains("ready"), null);
        IronSource.showInterstitial();
        showUntilHeard();
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        // Only inclusion is checked, since further callbacks such as "closed" may arrive depending
        // on how the block plays out.
        assertTrue(app.toString(), app.containsAll(List.of("ready", "opened")));
    }

    @Test
    public void rewardedIsVerifiedWhenCleanAndBlockedWhenItCallsABlockedDomain() {
        // The placement gets two creatives, and the test expects them in the order served: the
        // clean one for the first load, the blocked one for the reload.
        CreativeServer.serve("ironsource", "rewarded", new CreativeServer.Creative("c-clean", CLEAN));
        CreativeServer.serve("ironsource", "rewarded", new CreativeServer.Creative("c-rewarded", BLOCKED));
        IronsourceRewardedAd ad = new IronsourceRewardedAd("DefaultRewardedVideo");
        LevelPlayRewardedVideoListener own = new LevelPlayRewardedVideoListener() {
            public void onAdAvailable(AdInfo adInfo) { app.add("available"); }
            public void onAdUnavailable() { app.add("unavailable"); }
            public void onAdOpened(AdInfo adInfo) { app.add("opened"); }
            public void onAdClosed(AdInfo adInfo) { app.add("closed"); }
            public void onAdRewarded(Placement placement, AdInfo adInfo) { app.add("rewarded"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("showFailed"); }
            public void onAdClicked(Placement placement, AdInfo adInfo) { }
        };
        // As with the interstitial, the SDK's rewarded listener is the hook; the app's listener
        // only hears what the hook forwards.
        IronSource.setLevelPlayRewardedVideoListener(AppHarbr.addRewardedAd(AdSdk.IRONSOURCE, ad, own, ahListener));
        IronSource.loadRewardedVideo();
        await(() -> app.contains("available"), null);
        IronSource.showRewardedVideo();
        ActivityController<ControllerActivity> screen = showScreen();
        // No await here because a clean ad produces nothing to wait for: 40 steps give about 4
        // seconds of looper time and 2 seconds of real sleep for the verifier to finish.
        for (int i = 0; i < 40; i++) step(page(screen));
        // The rewarded verifier checks the bid's JSON: a clean ad is verified.
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
        // Nothing reached the AHListener for the clean ad.
        assertEquals(List.of(), heard);
        // The first ad's screen is paused and torn down before the reload, so the next showScreen
        // builds a fresh activity from the next started intent.
        cover(screen);
        screen.stop().destroy();
        IronSource.loadRewardedVideo();
        // After the first round the first "available" sits at index 0, so a last index above 0
        // means the reload announced another one.
        await(() -> app.lastIndexOf("available") > 0, null);
        IronSource.showRewardedVideo();
        showUntilHeard();
        // The list holds a single entry, so the clean round added nothing before the blocked one.
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("available", "opened")));
    }

    /** The SDK opens its full-screen activity over the app's, which Android pauses first; the creative renders in it. */
    private void showUntilHeard() {
        // The WebView is taken once, right after the screen is set up, and passed to every step so
        // its pending scripts get answered.
        await(() -> !heard.isEmpty(), page(showScreen()));
    }

    private ActivityController<ControllerActivity> showScreen() {
        // Pausing the app's activity first mirrors the order Android uses when another activity
        // comes on top.
        cover(launcher);
        // Robolectric records the intent the SDK started without launching it, so the activity is
        // built and set up from that intent here.
        return Robolectric.buildActivity(ControllerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static WebView page(ActivityController<ControllerActivity> screen) {
        // The creative's WebView is expected as the first child of the activity's content frame.
        return (WebView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }
}
