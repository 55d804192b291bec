/*
 * Runs GAM banners, interstitials, rewarded and rewarded-interstitial ads, a Prebid-won banner and
 * native ads through the AppHarbr entry points, with AdServer serving each creative per ad unit
 * under the AdMob adapter name. Banners hand the view and the app's listener to addBannerView.
 * Full-screen formats pass an AppHarbr holder with the app's load callback, then read the loaded
 * ad back from the holder and show it, and AdMobAdsTest.showAdActivity supplies the page to step.
 * Each test asserts the block message in heard and the state from getAdResult. The Prebid test
 * also finds the block report ReportServer received for its ad unit.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.google.gson.JsonObject;
import com.google.android.gms.bds.AdActivity;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.AdLoader;
import com.google.android.gms.bds.AdSize;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerAdRequest;
import com.google.android.gms.bds.admanager.AdManagerAdView;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAd;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.robolectric.RobolectricTestRunner;

import standin.server.ReportServer;

/**
 * GAM ads handed to the entry class with the GAM SDK are checked by the GAM hooks and the GMA verifiers; a
 * creative calling a blocked domain reaches the app's AHListener and the state lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class GamAdsTest extends NetworkAdsTest {
    /**
     * The adapter class name that every served creative here declares.
     */
    static final String GAM_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        // AdServer keys creatives by ad unit id, so each test uses its own unit.
        AdServer.serve("/gam/banner", new AdServer.Creative(GAM_ADAPTER, null, "crid-banner", BLOCKED));
        AdManagerAdView view = new AdManagerAdView(activity);
        view.setAdUnitId("/gam/banner");
        view.setAdSize(AdSize.BANNER);
        activity.setContentView(view);
        // The hook takes the app's listener from the view and puts its own there.
        AdListener own = new AdListener() {
            @Override public void onAdLoaded() { app.add("loaded"); }
            @Override public void onAdImpression() { app.add("impression"); }
        };
        // The listener is set on the view before addBannerView, since the hook takes it from
        // there.
        view.setAdListener(own);
        // The return value is not used here, unlike the full-screen tests, which pass it to the
        // SDK as the load callback.
        AppHarbr.addBannerView(AdSdk.GAM, view, own, ahListener);
        view.loadAd(new AdManagerAdRequest.Builder().build());
        await(() -> !heard.isEmpty(), (WebView) view.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "impression")));
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        AdServer.serve("/gam/interstitial", new AdServer.Creative(GAM_ADAPTER, null, "crid-interstitial", BLOCKED));
        // The holder is both the key for getAdResult and where the loaded ad ends up;
        // getGamInterstitialAd is read only after the app's callback heard loaded.
        AHGamInterstitialAd holder = new AHGamInterstitialAd();
        AdManagerInterstitialAd.load(activity, "/gam/interstitial", new AdManagerAdRequest.Builder().build(),
                AppHarbr.addInterstitial(AdSdk.GAM, holder, new AdManagerInterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(AdManagerInterstitialAd ad) { app.add("loaded"); }
                    @Override public void onAdFailedToLoad(LoadAdError error) { app.add("failed"); }
                }, ahListener));
        await(() -> app.contains("loaded"), null);
        holder.getGamInterstitialAd().show(activity);
        // showAdActivity builds the ad activity that show() requested and returns its WebView for
        // await to step.
        await(() -> !heard.isEmpty(), AdMobAdsTest.showAdActivity(activity));
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(holder, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlocked() {
        AdServer.serve("/gam/rewarded", new AdServer.Creative(GAM_ADAPTER, null, "crid-rewarded", BLOCKED));
        AHGamRewardedAd holder = new AHGamRewardedAd();
        RewardedAd.load(activity, "/gam/rewarded", new AdManagerAdRequest.Builder().build(),
                AppHarbr.addRewardedAd(AdSdk.GAM, holder, new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd ad) { app.add("loaded"); }
                    @Override public void onAdFailedToLoad(LoadAdError error) { app.add("failed"); }
                }, ahListener));
        await(() -> app.contains("loaded"), null);
        holder.getGamRewardedAd().show(activity, reward -> app.add("reward"));
        await(() -> !heard.isEmpty(), AdMobAdsTest.showAdActivity(activity));
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(holder, AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void rewardedInterstitialCallingABlockedDomainIsBlocked() {
        AdServer.serve("/gam/rewarded-interstitial", new AdServer.Creative(GAM_ADAPTER, null, "crid-ri", BLOCKED));
        // Rewarded interstitials use addRewardedAd like rewarded ads; their message names
        // REWARDED_INTERSTITIAL while the state lookup uses AdFormat.REWARDED.
        AHGAMRewardedInterstitialAd holder = new AHGAMRewardedInterstitialAd();
        RewardedInterstitialAd.load(activity, "/gam/rewarded-interstitial", new AdManagerAdRequest.Builder().build(),
                AppHarbr.addRewardedAd(AdSdk.GAM, holder, new RewardedInterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedInterstitialAd ad) { app.add("loaded"); }
                    @Override public void onAdFailedToLoad(LoadAdError error) { app.add("failed"); }
                }, ahListener));
        await(() -> app.contains("loaded"), null);
        holder.getRewardedInterstitialAd().show(activity, reward -> app.add("reward"));
        await(() -> !heard.isEmpty(), AdMobAdsTest.showAdActivity(activity));
        assertEquals(List.of("blocked REWARDED_INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(holder, AdFormat.REWARDED).getAdStateResult());
    }

    /**
     * The banner's line item serves a creative whose script URL names the Prebid cache id, and the
     * hook must tie it back to the app's bid so the block report names the bidder and the bid's
     * creative id rather than the line item's.
     */
    @Test
    public void bannerWonThroughAPrebidBidIsCheckedUnderPrebid() throws Exception {
        // The bid the app got from Prebid and the targeting it sent with the GAM request; GAM's line item then
        // serves the bid's creative, which names the bid's cache id.
        String cacheId = "3f2a1c9e-7b4d-4e8a-9c1f-2d6b8e0a4f17";
        // hb_cache_id and hb_uuid carry the same id as the bid's own ext.prebid targeting, so
        // every place the id appears agrees.
        Bundle targeting = new Bundle();
        targeting.putString("hb_cache_id", cacheId);
        targeting.putString("hb_uuid", cacheId);
        // The bid's adm is the blocked markup quoted into the JSON, and its crid differs from
        // crid-line-item, which lets the report assertion tell which creative id was used.
        BidResponse bid = new BidResponse("{\"seatbid\":[{\"bid\":[{\"crid\":\"crid-prebid\",\"price\":1.2,\"adm\":"
                + JSONObject.quote(BLOCKED) + ",\"ext\":{\"prebid\":{\"targeting\":{\"hb_cache_id\":\"" + cacheId + "\"}}}}]}]}",
                new AdUnitConfiguration("config-gam", new org.prebid.mobile.AdSize(320, 50)));
        // The app's demand is the targeting bundle paired with the parsed bid, which
        // getPrebidObject returns.
        Pair<Bundle, BidResponse> demand = Pair.create(targeting, bid);
        // The line item's creative is the blocked markup with a script inserted before the closing
        // body tag; the script's query names the same cache id.
        AdServer.serve("/gam/prebid", new AdServer.Creative(GAM_ADAPTER, null, "crid-line-item",
                BLOCKED.replace("</body>", "<script src=\"https://cdn.prebid.example/creative.js?hb_cache_id=" + cacheId + "\"></script></body>")));
        AdManagerAdView view = loadBanner(activity, "/gam/prebid", app, ahListener, new InAppBidding() {
            public Object getAmazonObject(AdFormat adFormat, String adUnitId) { return null; }
            public Object getNimbusObject(AdFormat adFormat, String adUnitId) { return null; }
            // Only the Prebid source answers, and only for this ad unit; the Amazon and Nimbus
            // sources return null.
            public Object getPrebidObject(AdFormat adFormat, String adUnitId) { return "/gam/prebid".equals(adUnitId) ? demand : null; }
        });
        await(() -> !heard.isEmpty(), (WebView) view.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The block report goes out under the bidder, with the bid's creative id.
        await(() -> prebidReport() != null, null);
        JsonObject meta = prebidReport().fields.getAsJsonObject("meta");
        assertEquals("PREBID", meta.get("adv").getAsString());
        assertEquals("crid-prebid", meta.get("cr").getAsString());
    }

    @Test
    public void nativeAdResultFollowsItsContent() throws Exception {
        // Four loads run in turn, each replacing the creative for /gam/native: a standard native
        // ad and a custom-format f1 ad, each with a blocked and then a clean image. heard then
        // holds two NATIVE messages, one for each blocked ad.
        assertEquals(AdStateResult.BLOCKED, nativeResult("{\"headline\": \"Play\", \"icon\": \"https://cdn.bad-ads.example/icon.png\"}"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("{\"headline\": \"Play\", \"icon\": \"https://cdn.clean.example/icon.png\"}"));
        assertEquals(AdStateResult.BLOCKED, nativeResult("{\"customFormatId\": \"f1\", \"assets\": {\"Headline\": \"Play\", \"Image\": \"https://cdn.bad-ads.example/i.png\"}}"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("{\"customFormatId\": \"f1\", \"assets\": {\"Headline\": \"Play\", \"Image\": \"https://cdn.clean.example/i.png\"}}"));
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]", "blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /** A native or custom-format ad the GAM loader delivers for the creative, checked by the native wrapper the builder picks for it. */
    private AdStateResult nativeResult(String creative) throws Exception {
        AdServer.serve("/gam/native", new AdServer.Creative(GAM_ADAPTER, null, "crid-native", creative));
        // A copy-on-write list collects whichever ad the loader delivers, since both the native
        // and the custom-format callbacks add to it.
        List<Object> loaded = new CopyOnWriteArrayList<>();
        new AdLoader.Builder(activity, "/gam/native").forNativeAd(loaded::add).forCustomFormatAd("f1", loaded::add).build()
                .loadAd(new AdManagerAdRequest.Builder().build());
        await(() -> !loaded.isEmpty(), null);
        // Only the first delivered ad is checked, passed to the resolver with a null third
        // argument and with ahListener.
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.GAM, loaded.get(0), null, ahListener)).getAdResult().getAdStateResult();
    }

    /** A GAM banner of the ad unit in the app's screen, handed to the entry class with the app's bids and loaded; the app notes the load. */
    static AdManagerAdView loadBanner(Activity activity, String adUnitId, List<String> app, AHListener ahListener, InAppBidding bids) {
        AdManagerAdView view = new AdManagerAdView(activity);
        view.setAdUnitId(adUnitId);
        view.setAdSize(AdSize.BANNER);
        activity.setContentView(view);
        AdListener own = new AdListener() {
            @Override public void onAdLoaded() { app.add("loaded"); }
        };
        view.setAdListener(own);
        // This overload also takes the InAppBidding source, through which the Prebid test supplies
        // its bid.
        AppHarbr.addBannerView(AdSdk.GAM, view, own, ahListener, bids);
        view.loadAd(new AdManagerAdRequest.Builder().build());
        return view;
    }

    /**
     * Polled by await: it calls ReportServer.start() each time and returns the first report of
     * kind report whose meta adup is the Prebid ad unit, or null if none has arrived yet.
     */
    private static ReportServer.Report prebidReport() {
        return ReportServer.start().reports("report").stream()
                .filter(r -> "/gam/prebid".equals(r.fields.getAsJsonObject("meta").get("adup").getAsString())).findFirst().orElse(null);
    }
}
