/*
 * Checks myTarget interstitial, banner, rewarded and native ads registered through AppHarbr. HTML
 * creatives are judged once their WebView renders, JSON asset creatives are judged at load, and
 * native ads are judged when their result is resolved. Creatives are served per slot, and the same
 * slot string becomes the ad's numeric slot through Integer.parseInt. The app's listeners write
 * short event names into the inherited app list while ahListener fills heard; tests wait on both
 * lists, passing the ad's WebView to await when one exists.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.nz.target.ads.InterstitialAd;
import com.nz.target.ads.MyTargetView;
import com.nz.target.ads.Reward;
import com.nz.target.ads.RewardedAd;
import com.nz.target.common.MyTargetActivity;
import com.nz.target.common.models.AdBanner;
import com.nz.target.common.models.IAdLoadingError;
import com.nz.target.nativeads.NativeAd;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;

/** myTarget: its ads handed to the entry class are checked by the myTarget adapters. */
@RunWith(RobolectricTestRunner.class)
public class MyTargetAdsTest extends NetworkAdsTest {
    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        // Serves the blocked HTML as creative "mt-i1" for slot 101.
        CreativeServer.serve("mytarget", "101", new CreativeServer.Creative("mt-i1", BLOCKED));
        InterstitialAd ad = new InterstitialAd(101, activity);
        // The ad gets the listener that addInterstitial returns, which sits in front of the app's
        // own recorder.
        ad.setListener(AppHarbr.addInterstitial(AdSdk.MYTARGET, ad, interstitialListener(), ahListener));
        ad.load();
        // show() is called only after the app heard the load.
        await(() -> app.contains("loaded"), null);
        ad.show();
        // Builds the activity that show() launched, from its Intent.
        MyTargetActivity screen = Robolectric.buildActivity(MyTargetActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The first child of the content view is the creative's WebView, which is stepped while
        // waiting.
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        // The app still heard load and display although the ad was blocked.
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));
    }

    /** An interstitial whose ad is native assets (JSON) goes to the JSON verifier: checked at load, a clean one verified. */
    @Test
    public void jsonInterstitialIsCheckedAtLoad() {
        assertEquals(AdStateResult.BLOCKED, loadInterstitial("107", assets("https://cdn.bad-ads.example/land")));
        // Checked between the two loads, so heard holds only the blocked ad's verdict.
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.VERIFIED, loadInterstitial("108", assets("https://shop.clean.example/land")));
    }

    private AdStateResult loadInterstitial(String slot, String creative) {
        CreativeServer.serve("mytarget", slot, new CreativeServer.Creative("mt-" + slot, creative));
        // The slot string is parsed to the same number it was served under; for example, "107"
        // becomes 107.
        InterstitialAd ad = new InterstitialAd(Integer.parseInt(slot), activity);
        ad.setListener(AppHarbr.addInterstitial(AdSdk.MYTARGET, ad, interstitialListener(), ahListener));
        ad.load();
        // Waits for both the load and a verdict, since the JSON verdict may arrive after onLoad.
        await(() -> app.contains("loaded") && AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN, null);
        // Cleared so the next call's wait on "loaded" is satisfied only by its own ad.
        app.clear();
        return AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL).getAdStateResult();
    }

    /**
     * Records each interstitial callback under a short name.
     */
    private InterstitialAd.InterstitialAdListener interstitialListener() {
        return new InterstitialAd.InterstitialAdListener() {
            public void onLoad(InterstitialAd ad) { app.add("loaded"); }
            public void onNoAd(IAdLoadingError error, InterstitialAd ad) { app.add("noAd"); }
            public void onClick(InterstitialAd ad) { app.add("clicked"); }
            public void onDisplay(InterstitialAd ad) { app.add("displayed"); }
            public void onDismiss(InterstitialAd ad) { app.add("dismissed"); }
            public void onVideoCompleted(InterstitialAd ad) { app.add("completed"); }
        };
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("mytarget", "102", new CreativeServer.Creative("mt-b1", BLOCKED));
        MyTargetView view = new MyTargetView(activity);
        // Slot 102 matches the creative served just above.
        view.setSlotId(102);
        activity.setContentView(view);
        // The app's listener is set first because the next step reads it back with getListener to
        // wrap it.
        view.setListener(new MyTargetView.MyTargetViewListener() {
            public void onLoad(MyTargetView v) { app.add("loaded"); }
            public void onNoAd(IAdLoadingError error, MyTargetView v) { app.add("noAd"); }
            public void onClick(MyTargetView v) { app.add("clicked"); }
            public void onShow(MyTargetView v) { app.add("shown"); }
        });
        view.setListener(AppHarbr.addBannerView(AdSdk.MYTARGET, view, view.getListener(), ahListener));
        view.load();
        await(() -> app.contains("loaded"), null);
        // Waits for both the verdict and the show, stepping the banner's first child.
        await(() -> !heard.isEmpty() && app.contains("shown"), (WebView) view.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The verdict may come before the banner has rendered (the creative's URLs are checked once its view is found).
        await(() -> app.contains("shown"), (WebView) view.getChildAt(0));
        // The app still heard load and show for the blocked banner.
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "shown")));
    }

    /** A rewarded ad's assets (JSON) are checked at load: a blocked landing page blocks it, a clean one verifies it. */
    @Test
    public void rewardedAssetsAreCheckedAtLoad() {
        // Slot 103 carries a blocked landing page.
        RewardedAd blocked = loadRewarded("103", assets("https://cdn.bad-ads.example/land"));
        await(() -> !heard.isEmpty(), null);
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.REWARDED).getAdStateResult());

        RewardedAd clean = loadRewarded("104", assets("https://shop.clean.example/land"));
        // Waits until the clean ad's state is VERIFIED, not merely known.
        await(() -> AppHarbr.getAdResult(clean, AdFormat.REWARDED).getAdStateResult() == AdStateResult.VERIFIED, null);
        // The clean ad added no verdict.
        assertEquals(1, heard.size());
    }

    /** Native ads are checked when their wrapper's result is asked for. */
    @Test
    public void nativeAdAssetsAreChecked() {
        // Slot 105 has a blocked landing page and slot 106 a clean one; each verdict comes from
        // resolving the native ad.
        assertEquals(AdStateResult.BLOCKED, nativeResult("105", "https://cdn.bad-ads.example/land"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("106", "https://shop.clean.example/land"));
    }

    /** A rewarded video (its assets name a video) that starts with sound is muted when shown, and its autoplay reported. */
    @Test
    public void rewardedVideoStartingWithSoundIsMutedAndItsAutoplayReported() {
        // Slot 109's assets include a video field, so the ad plays a video instead of rendering a
        // page.
        RewardedAd ad = loadRewarded("109", "{\"title\": \"Play\", \"trackingLink\": \"https://shop.clean.example/land\", \"video\": \"https://cdn.clean.example/ad.mp4\"}");
        ad.show();
        MaxHookTest.cover(launcher);
        // Builds the activity that show() launched, from its Intent.
        MyTargetActivity screen = Robolectric.buildActivity(MyTargetActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Any autoplay report is enough here, since this test shows only one video.
        await(() -> !MutingTest.autoplayReports().isEmpty(), null);
        // The content view's first child is the player view; its player's volume must be 0.
        assertEquals(0f, ((PlayerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getPlayer().getVolume(), 0f);
    }

    private RewardedAd loadRewarded(String slot, String creative) {
        CreativeServer.serve("mytarget", slot, new CreativeServer.Creative("mt-" + slot, creative));
        RewardedAd ad = new RewardedAd(Integer.parseInt(slot), activity);
        RewardedAd.RewardedAdListener own = new RewardedAd.RewardedAdListener() {
            // The slot is part of the recorded name, so each load can be awaited without clearing
            // app.
            public void onLoad(RewardedAd ad) { app.add("loaded " + slot); }
            public void onNoAd(IAdLoadingError error, RewardedAd ad) { app.add("noAd"); }
            public void onClick(RewardedAd ad) { app.add("clicked"); }
            public void onDisplay(RewardedAd ad) { app.add("displayed"); }
            public void onDismiss(RewardedAd ad) { app.add("dismissed"); }
            public void onReward(Reward reward, RewardedAd ad) { app.add("rewarded"); }
        };
        // The ad gets the hook AppHarbr returns, which wraps the app's own listener.
        ad.setListener(AppHarbr.addRewardedAd(AdSdk.MYTARGET, ad, own, ahListener));
        ad.load();
        // Returns only after this slot's load was heard.
        await(() -> app.contains("loaded " + slot), null);
        return ad;
    }

    private AdStateResult nativeResult(String slot, String landingPage) {
        CreativeServer.serve("mytarget", slot, new CreativeServer.Creative("mt-" + slot, assets(landingPage)));
        NativeAd ad = new NativeAd(Integer.parseInt(slot), activity);
        // The native ad gets the app's listener directly; AppHarbr sees it only at
        // resolveNativeType.
        ad.setListener(new NativeAd.NativeAdListener() {
            public void onLoad(AdBanner banner, NativeAd ad) { app.add("loaded " + slot); }
            public void onNoAd(IAdLoadingError error, NativeAd ad) { app.add("noAd"); }
        });
        ad.load();
        await(() -> app.contains("loaded " + slot), null);
        try {
            // Resolution throws a checked AdIntegrationException, which is turned into a test
            // failure below.
            return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.MYTARGET, ad, null, ahListener)).getAdResult().getAdStateResult();
        } catch (AdIntegrationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds JSON assets whose trackingLink is the landing page the verdict depends on; the page
     * is inserted without escaping.
     */
    private static String assets(String landingPage) {
        return "{\"title\": \"Play\", \"description\": \"A game\", \"trackingLink\": \"" + landingPage + "\"}";
    }
}
