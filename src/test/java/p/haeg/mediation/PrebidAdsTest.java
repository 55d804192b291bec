/*
 * Tests that ads of the Prebid rendering SDK, with listeners returned by AppHarbr, are blocked and
 * reported when their creative calls a blocked domain. Prebid renders the bid itself unless a GAM
 * event handler is given, in which case GAM's own creative wins. BaseNetworkTask.serve answers a
 * config id with the OpenRTB response built by bid. The unit loads and shows, and each test waits
 * for the report in the inherited heard list while passing await the shown WebView. Results are
 * read with AppHarbr.getAdResult keyed by the banner or unit, and the app list must still show the
 * app's own callbacks. Rewarded and native ads also get an InAppBidding from bids that hands over
 * the Prebid object.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.bds.AdActivity;
import com.google.android.gms.bds.internal.AdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.PrebidNativeAd;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.BannerView;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.eventhandlers.GamInterstitialEventHandler;
import org.prebid.mobile.eventhandlers.GamRewardedEventHandler;
import org.prebid.mobile.rendering.interstitial.AdBaseDialog;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Prebid ads rendered by Prebid itself, handed to the entry class with the Prebid SDK, are checked by the
 * Prebid hooks; a creative calling a blocked domain reaches the app's AHListener and the state lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidAdsTest extends NetworkAdsTest {
    /** The app's own listeners of its full-screen ad units. */
    private final InterstitialAdUnitListener appInterstitial = new InterstitialAdUnitListener() {
        // Each callback adds one word to the inherited app list, which the tests read to see that
        // the wrapped listener passed calls on; clicks add nothing.
        public void onAdLoaded(InterstitialAdUnit ad) { app.add("loaded"); }
        public void onAdDisplayed(InterstitialAdUnit ad) { app.add("displayed"); }
        public void onAdFailed(InterstitialAdUnit ad, AdException e) { app.add("failed"); }
        public void onAdClicked(InterstitialAdUnit ad) { }
        public void onAdClosed(InterstitialAdUnit ad) { app.add("closed"); }
    };
    /**
     * Same records as appInterstitial, plus reward when the user earns one.
     */
    private final RewardedAdUnitListener appRewarded = new RewardedAdUnitListener() {
        public void onAdLoaded(RewardedAdUnit ad) { app.add("loaded"); }
        public void onAdDisplayed(RewardedAdUnit ad) { app.add("displayed"); }
        public void onAdFailed(RewardedAdUnit ad, AdException e) { app.add("failed"); }
        public void onAdClicked(RewardedAdUnit ad) { }
        public void onAdClosed(RewardedAdUnit ad) { app.add("closed"); }
        public void onUserEarnedReward(RewardedAdUnit ad) { app.add("reward"); }
    };

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        // Answers the banner's config id with a one-bid response whose markup calls the blocked
        // domain.
        BaseNetworkTask.serve("config-banner", bid("crid-banner", BLOCKED));
        // A 320 by 50 banner, attached to the screen so it can render.
        BannerView banner = new BannerView(activity, "config-banner", new AdSize(320, 50));
        activity.setContentView(banner);
        BannerViewListener own = new BannerViewListener() {
            public void onAdLoaded(BannerView view) { app.add("loaded"); }
            public void onAdDisplayed(BannerView view) { app.add("displayed"); }
            public void onAdFailed(BannerView view, AdException e) { app.add("failed"); }
            public void onAdClicked(BannerView view) { }
            public void onAdClosed(BannerView view) { }
        };
        // The hook reads the app's listener from the view and puts its own there.
        banner.setBannerListener(own);
        banner.setBannerListener(AppHarbr.addBannerView(AdSdk.PREBID, banner, own, ahListener));
        banner.loadAd();
        // The bid's markup renders in a WebView that is the banner's first child.
        await(() -> !heard.isEmpty(), (WebView) banner.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
        // containsAll ignores order and extra entries, so a later failed or other entry would not
        // fail this check.
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        BaseNetworkTask.serve("config-interstitial", bid("crid-interstitial", BLOCKED));
        InterstitialAdUnit unit = new InterstitialAdUnit(activity, "config-interstitial");
        unit.setInterstitialAdUnitListener(AppHarbr.addInterstitial(AdSdk.PREBID, unit, appInterstitial, ahListener));
        unit.loadAd();
        // Here show follows loadAd directly, without waiting for loaded as the GAM-rendered tests
        // do.
        unit.show();
        // The page is the WebView of the latest dialog.
        await(() -> !heard.isEmpty(), shownPage());
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(unit, AdFormat.INTERSTITIAL).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));
    }

    @Test
    public void interstitialRenderedByGamIsBlocked() {
        // GAM, the primary ad server, fills its ad unit: its interstitial wins over the bid and GAM shows it.
        BaseNetworkTask.serve("config-gam", bid("crid-bid", BLOCKED));
        AdServer.serve("/gam/prebid-interstitial", new AdServer.Creative(GamAdsTest.GAM_ADAPTER, null, "crid-gam", BLOCKED));
        // The event handler adds GAM's ad unit as a second source; the config id still gets its
        // bid.
        InterstitialAdUnit unit = new InterstitialAdUnit(activity, "config-gam", new GamInterstitialEventHandler(activity, "/gam/prebid-interstitial"));
        unit.setInterstitialAdUnitListener(AppHarbr.addInterstitial(AdSdk.PREBID, unit, appInterstitial, ahListener));
        unit.loadAd();
        await(() -> app.contains("loaded"), null);
        unit.show();
        // GAM's creative is shown in AdMob's ad activity instead of Prebid's dialog, so the page
        // to drive comes from AdMobAdsTest.showAdActivity.
        await(() -> !heard.isEmpty(), AdMobAdsTest.showAdActivity(activity));
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(unit, AdFormat.INTERSTITIAL).getAdStateResult());
        // Only displayed is checked; loaded was already awaited before show.
        assertTrue(app.toString(), app.contains("displayed"));
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlocked() {
        // The registry's Prebid rewarded verifier checks bids: the app hands over its bids with the ad.
        BaseNetworkTask.serve("config-rewarded", bid("crid-rewarded", BLOCKED));
        RewardedAdUnit unit = new RewardedAdUnit(activity, "config-rewarded");
        // Unlike the interstitial, the rewarded hook is also handed bids(unit), whose Prebid
        // getter returns the unit itself.
        unit.setRewardedAdUnitListener(AppHarbr.addRewardedAd(AdSdk.PREBID, unit, appRewarded, ahListener, bids(unit)));
        unit.loadAd();
        unit.show();
        await(() -> !heard.isEmpty(), shownPage());
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(unit, AdFormat.REWARDED).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));
    }

    @Test
    public void rewardedRenderedByGamIsBlocked() {
        // GAM, the primary ad server, fills its ad unit: its rewarded ad wins over the bid and GAM shows it.
        BaseNetworkTask.serve("config-gam-rewarded", bid("crid-bid", BLOCKED));
        AdServer.serve("/gam/prebid-rewarded", new AdServer.Creative(GamAdsTest.GAM_ADAPTER, null, "crid-gam", BLOCKED));
        RewardedAdUnit unit = new RewardedAdUnit(activity, "config-gam-rewarded", new GamRewardedEventHandler(activity, "/gam/prebid-rewarded"));
        // Same as the Prebid-rendered rewarded case: the bidding source hands over the unit.
        unit.setRewardedAdUnitListener(AppHarbr.addRewardedAd(AdSdk.PREBID, unit, appRewarded, ahListener, bids(unit)));
        unit.loadAd();
        await(() -> app.contains("loaded"), null);
        unit.show();
        await(() -> !heard.isEmpty(), AdMobAdsTest.showAdActivity(activity));
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(unit, AdFormat.REWARDED).getAdStateResult());
        assertTrue(app.toString(), app.contains("displayed"));
    }

    @Test
    public void videoStartingWithSoundIsMutedAndItsAutoplayReported() {
        // The bid's markup is a VAST 3.0 inline ad with one linear media file, so a video is
        // played instead of a page.
        BaseNetworkTask.serve("config-video", bid("crid-video", "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile>https://cdn.clean.example/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"));
        InterstitialAdUnit unit = new InterstitialAdUnit(activity, "config-video");
        unit.setInterstitialAdUnitListener(AppHarbr.addInterstitial(AdSdk.PREBID, unit, appInterstitial, ahListener));
        unit.loadAd();
        unit.show();
        // Waits until MutingTest records an autoplay report, driving the dialog's WebView
        // meanwhile.
        await(() -> !MutingTest.autoplayReports().isEmpty(), shownPage());
        // The player is the second child of the dialog's content view, and its volume must already
        // be 0.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(0f, ((PlayerView) content.getChildAt(1)).getPlayer().getVolume(), 0f);
    }

    @Test
    public void nativeAdResultFollowsItsContent() throws Exception {
        assertEquals(AdStateResult.BLOCKED, nativeResult("{\"title\": \"Play\", \"icon\": \"https://cdn.bad-ads.example/icon.png\"}"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("{\"title\": \"Play\", \"icon\": \"https://cdn.clean.example/icon.png\"}"));
        // The report is awaited on its own before heard is checked; only the blocked assets give
        // an entry.
        await(() -> !heard.isEmpty(), null);
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /** The native ad of a bid with the assets, checked by the native wrapper the builder picks for it. */
    private AdStateResult nativeResult(String assets) throws Exception {
        // Both calls reuse config-native, serving it new assets before each load.
        BaseNetworkTask.serve("config-native", bid("crid-native", assets));
        PrebidNativeAd ad = PrebidNativeAd.load("config-native");
        // This seven-argument MediationParams carries bids(ad), so the Prebid object handed over
        // is the native ad itself.
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.PREBID, ad, null, ahListener, null, null, bids(ad))).getAdResult().getAdStateResult();
    }

    /** The app's bidding source, handing over its Prebid object. */
    private static InAppBidding bids(Object prebidObject) {
        // The Amazon and Nimbus getters always return null; the Prebid getter returns the same
        // object for every format and unit id, so it matches whatever is asked for.
        return new InAppBidding() {
            public Object getAmazonObject(AdFormat adFormat, String adUnitId) { return null; }
            public Object getNimbusObject(AdFormat adFormat, String adUnitId) { return null; }
            public Object getPrebidObject(AdFormat adFormat, String adUnitId) { return prebidObject; }
        };
    }

    private static WebView shownPage() {
        // The latest dialog is cast to AdBaseDialog to reach its WebView; the cast throws
        // ClassCastException if a dialog of another type came last.
        return ((AdBaseDialog) ShadowDialog.getLatestDialog()).getWebView();
    }

    /** The bidder's OpenRTB response with one bid. */
    static String bid(String crid, String adm) {
        // JSONObject.quote escapes the markup and adds its quotes, so adm holds it as a JSON
        // string, while crid is inserted raw and must contain no quote. Example: bid("c", "<a>")
        // gives a bid with crid "c", adm "<a>" and price 1.5, and the ids r1, b1 and i1 are fixed.
        return "{\"id\":\"r1\",\"seatbid\":[{\"seat\":\"bidder\",\"bid\":[{\"id\":\"b1\",\"impid\":\"i1\",\"price\":1.5,\"crid\":\""
                + crid + "\",\"adm\":" + org.json.JSONObject.quote(adm) + "}]}]}";
    }
}
