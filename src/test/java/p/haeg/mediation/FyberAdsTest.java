/*
 * Exercises FairBid banners, interstitials and rewarded ads wrapped through AppHarbr against
 * creatives from CreativeServer. Each blocked test checks that the creative is reported through
 * heard and getAdResult while the app's own listener still gets its callbacks. FairBid listeners
 * are set globally through the static Banner, Interstitial and Rewarded setters, so the wrapper
 * AppHarbr returns is what those setters receive. Full-screen formats are requested, awaited as
 * available and shown. The started InneractiveFullscreenAdActivity is then built by hand so its
 * creative WebView can be given to await.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.media.AudioTrack;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.gzber.fairbid.ads.Banner;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.fairbid.ads.Interstitial;
import com.gzber.fairbid.ads.Rewarded;
import com.gzber.fairbid.ads.banner.BannerError;
import com.gzber.fairbid.ads.banner.BannerListener;
import com.gzber.fairbid.ads.interstitial.InterstitialListener;
import com.gzber.fairbid.ads.rewarded.RewardedListener;
import com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.ads.CreativeServer;

/** Fyber (FairBid) banners, interstitials and rewarded ads handed to the entry class are checked. */
@RunWith(RobolectricTestRunner.class)
public class FyberAdsTest extends NetworkAdsTest {
    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("fyber", "banner-1", new CreativeServer.Creative("c-banner", BLOCKED));
        // The same wrapper instance is the container passed to Banner.show and the key for
        // addBannerView and getAdResult.
        FyberBannerWrapper container = new FyberBannerWrapper(activity, "banner-1");
        activity.setContentView(container);
        // The app listener records only load, error and show, and the test asserts the exact list,
        // so an error callback or a different order fails it.
        BannerListener own = new BannerListener() {
            public void onLoad(String placementId) { app.add("loaded"); }
            public void onError(String placementId, BannerError error) { app.add("error"); }
            public void onRequestStart(String placementId) { }
            public void onShow(String placementId, ImpressionData impressionData) { app.add("shown"); }
            public void onClick(String placementId) { }
        };
        Banner.setBannerListener(AppHarbr.addBannerView(AdSdk.FYBER, container, own, ahListener));
        Banner.show("banner-1", container);
        // The first await has no page because nothing is rendered yet; it waits for the banner's
        // WebView child, which the second await then steps.
        await(() -> container.getChildCount() > 0, null);
        await(() -> !heard.isEmpty(), (WebView) container.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(container, AdFormat.BANNER).getAdStateResult());
        assertEquals(List.of("loaded", "shown"), app);
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("fyber", "inter-1", new CreativeServer.Creative("c-inter", BLOCKED));
        FyberInterstitialAd ad = new FyberInterstitialAd("inter-1");
        InterstitialListener own = new InterstitialListener() {
            public void onShow(String placementId, ImpressionData impressionData) { app.add("shown"); }
            public void onClick(String placementId) { }
            public void onHide(String placementId) { app.add("hidden"); }
            public void onShowFailure(String placementId, ImpressionData impressionData) { app.add("showFailed"); }
            public void onAvailable(String placementId) { app.add("available"); }
            public void onUnavailable(String placementId) { app.add("unavailable"); }
            public void onRequestStart(String placementId) { }
        };
        // The wrapper is installed before the request, so the availability callback already passes
        // through the hook.
        Interstitial.setInterstitialListener(AppHarbr.addInterstitial(AdSdk.FYBER, ad, own, ahListener));
        Interstitial.request(activity, "inter-1");
        // Show is called only after the app heard available.
        await(() -> app.contains("available"), null);
        Interstitial.show("inter-1", activity);
        showUntilHeard();
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("available", "shown")));
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlocked() {
        FyberRewardedAd ad = showRewarded("rewarded-1", BLOCKED);
        showUntilHeard();
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("available", "shown")));
    }

    /**
     * A clean rewarded creative is shown, and the test waits until the screen's audio track has
     * its left volume at zero, read by reflection from the activity's audioTrack field and
     * AudioTrack's mLeftVolume.
     */
    @Test
    public void rewardedStartingWithSoundIsMuted() {
        showRewarded("rewarded-sound", MaxHookTest.CLEAN);
        InneractiveFullscreenAdActivity screen = showScreen();
        // The track is fetched once, but the await condition rereads its volume on each step of
        // the screen's page.
        AudioTrack sound = ReflectionHelpers.getField(screen, "audioTrack");
        await(() -> ReflectionHelpers.<Float>getField(sound, "mLeftVolume") == 0f, page(screen));
    }

    /** The app registers the rewarded ad with its own listener, requests the placement's creative and shows it. */
    private FyberRewardedAd showRewarded(String placement, String markup) {
        // Each placement gets its own creative id, built from the placement name.
        CreativeServer.serve("fyber", placement, new CreativeServer.Creative("c-" + placement, markup));
        FyberRewardedAd ad = new FyberRewardedAd(placement);
        RewardedListener own = new RewardedListener() {
            public void onShow(String placementId, ImpressionData impressionData) { app.add("shown"); }
            public void onClick(String placementId) { }
            public void onHide(String placementId) { app.add("hidden"); }
            public void onShowFailure(String placementId, ImpressionData impressionData) { app.add("showFailed"); }
            public void onAvailable(String placementId) { app.add("available"); }
            public void onUnavailable(String placementId) { app.add("unavailable"); }
            public void onCompletion(String placementId, boolean userRewarded) { app.add("completed"); }
            public void onRequestStart(String placementId) { }
        };
        // The static setter receives the wrapper before Rewarded.request, so every rewarded
        // callback for this placement reaches the app through the hook.
        Rewarded.setRewardedListener(AppHarbr.addRewardedAd(AdSdk.FYBER, ad, own, ahListener));
        Rewarded.request(activity, placement);
        await(() -> app.contains("available"), null);
        Rewarded.show(placement, activity);
        return ad;
    }

    /** The SDK opens its full-screen activity over the app's, which Android pauses first; the creative renders in it. */
    private void showUntilHeard() {
        // The screen is built fresh here, and its page is stepped until the first block message
        // arrives.
        InneractiveFullscreenAdActivity screen = showScreen();
        await(() -> !heard.isEmpty(), page(screen));
    }

    /** The SDK's full-screen activity, opened over the app's. */
    private InneractiveFullscreenAdActivity showScreen() {
        // cover runs before the screen is built from the intent that show() left on the app
        // activity.
        MaxHookTest.cover(launcher);
        return Robolectric.buildActivity(InneractiveFullscreenAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The creative's page in the activity. */
    private static WebView page(InneractiveFullscreenAdActivity screen) {
        // Assumes the creative's WebView is the first child of the content frame; any other first
        // child would throw ClassCastException.
        return (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
