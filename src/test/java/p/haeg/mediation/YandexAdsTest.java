/*
 * Checks AppHarbr's verdicts for Yandex ads wrapped through AppHarbr: a banner judged in its page,
 * interstitial and rewarded ads judged at load from the JSON response the creative server returns,
 * and no-fill failures still reaching the app's listeners. Each load wraps the app's own listener
 * with AppHarbr.add* and sets the returned wrapper on the Yandex object. The test then waits on
 * the app log and on AppHarbr.getAdResult, because verdicts arrive asynchronously.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.zandex.mobile.ads.banner.BannerAdEventListener;
import com.zandex.mobile.ads.banner.BannerAdView;
import com.zandex.mobile.ads.common.AdRequestConfiguration;
import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.ImpressionData;
import com.zandex.mobile.ads.interstitial.InterstitialAd;
import com.zandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.zandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.zandex.mobile.ads.rewarded.RewardedAd;
import com.zandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.zandex.mobile.ads.rewarded.RewardedAdLoader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;
import standin.server.ReportServer;

/** Yandex: its banner handed to the entry class is checked by the Yandex adapters (full-screen ads: see the README). */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest extends NetworkAdsTest {
    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        // The creative is served under network "yandex" for unit y-b1 with the BLOCKED markup.
        CreativeServer.serve("yandex", "y-b1", new CreativeServer.Creative("ya-b1", BLOCKED));
        BannerAdView view = new BannerAdView(activity);
        view.setAdUnitId("y-b1");
        activity.setContentView(view);
        BannerAdEventListener own = new BannerAdEventListener() {
            public void onAdLoaded() { app.add("loaded"); }
            public void onAdFailedToLoad(AdRequestError error) { app.add("failed"); }
            public void onAdClicked() { }
            public void onLeftApplication() { }
            public void onReturnedToApplication() { }
            public void onImpression(ImpressionData impressionData) { app.add("impression"); }
        };
        // The view gets the wrapper from addBannerView; own hears "loaded" through it.
        view.setBannerAdEventListener(AppHarbr.addBannerView(AdSdk.YANDEX, view, own, ahListener));
        view.loadAd();
        await(() -> app.contains("loaded"), null);
        // The banner's first child is its WebView, passed while waiting for the verdict.
        await(() -> !heard.isEmpty(), (WebView) view.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The report carries the banner's own ad unit.
        await(() -> ReportServer.start().reports("report").stream()
                .anyMatch(r -> r.fields.getAsJsonObject("meta").get("adup").getAsString().equals("y-b1")), (WebView) view.getChildAt(0));
    }

    /** A unit with no ad: the app's own load listeners, which the adapters stand in for, still hear the failure. */
    @Test
    public void noFillReachesTheAppsListeners() {
        // No creative is served for y-none, so all three loads below fail.
        BannerAdView view = new BannerAdView(activity);
        view.setAdUnitId("y-none");
        view.setBannerAdEventListener(AppHarbr.addBannerView(AdSdk.YANDEX, view, new BannerAdEventListener() {
            public void onAdLoaded() { }
            public void onAdFailedToLoad(AdRequestError error) { app.add("banner failed"); }
            public void onAdClicked() { }
            public void onLeftApplication() { }
            public void onReturnedToApplication() { }
            public void onImpression(ImpressionData impressionData) { }
        }, ahListener));
        view.loadAd();
        InterstitialAdLoader interstitial = new InterstitialAdLoader(activity);
        interstitial.setAdLoadListener(AppHarbr.addInterstitial(AdSdk.YANDEX, interstitial, new InterstitialAdLoadListener() {
            public void onAdLoaded(InterstitialAd ad) { }
            public void onAdFailedToLoad(AdRequestError error) { app.add("interstitial failed"); }
        }, ahListener));
        interstitial.loadAd(new AdRequestConfiguration.Builder("y-none").build());
        RewardedAdLoader rewarded = new RewardedAdLoader(activity);
        rewarded.setAdLoadListener(AppHarbr.addRewardedAd(AdSdk.YANDEX, rewarded, new RewardedAdLoadListener() {
            public void onAdLoaded(RewardedAd ad) { }
            public void onAdFailedToLoad(AdRequestError error) { app.add("rewarded failed"); }
        }, ahListener));
        rewarded.loadAd(new AdRequestConfiguration.Builder("y-none").build());
        // containsAll is used because the three failures may arrive in any order.
        await(() -> app.containsAll(List.of("banner failed", "interstitial failed", "rewarded failed")), null);
    }

    /** An interstitial's response (JSON: its ads' assets and link) is checked at load: a blocked landing page blocks it, a clean one verifies it. */
    @Test
    public void interstitialResponseIsCheckedAtLoad() {
        assertEquals(AdStateResult.BLOCKED, loadInterstitial("y-i1", "https://cdn.bad-ads.example/land"));
        // heard still has only the first entry after both loads, so the clean load reports no
        // block.
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.VERIFIED, loadInterstitial("y-i2", "https://shop.clean.example/land"));
    }

    private AdStateResult loadInterstitial(String unit, String landingPage) {
        // The asset is a plain title, so the landing page alone decides. The creative id is "ya-"
        // plus the unit.
        CreativeServer.serve("yandex", unit, new CreativeServer.Creative("ya-" + unit, response(unit, "{\"name\": \"title\", \"value\": \"Play\"}", landingPage)));
        InterstitialAdLoader loader = new InterstitialAdLoader(activity);
        InterstitialAdLoadListener own = new InterstitialAdLoadListener() {
            public void onAdLoaded(InterstitialAd ad) { app.add("loaded " + unit); }
            public void onAdFailedToLoad(AdRequestError error) { app.add("failed"); }
        };
        loader.setAdLoadListener(AppHarbr.addInterstitial(AdSdk.YANDEX, loader, own, ahListener));
        loader.loadAd(new AdRequestConfiguration.Builder(unit).build());
        // Both the app's load callback and a verdict other than UNKNOWN are needed before the
        // state is read.
        await(() -> app.contains("loaded " + unit) && AppHarbr.getAdResult(loader, AdFormat.INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN, null);
        return AppHarbr.getAdResult(loader, AdFormat.INTERSTITIAL).getAdStateResult();
    }

    /** A rewarded ad's VAST (in its response, Base64 as the format carries it) is checked at load: a blocked media file blocks it, a clean one verifies it. */
    @Test
    public void rewardedVastIsCheckedAtLoad() {
        assertEquals(AdStateResult.BLOCKED, loadRewarded("y-r1", "https://cdn.bad-ads.example/v.mp4"));
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.VERIFIED, loadRewarded("y-r2", "https://cdn.clean.example/v.mp4"));
    }

    private AdStateResult loadRewarded(String unit, String mediaFile) {
        // A minimal VAST document with one inline linear creative and a single media file.
        String vast = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>" + mediaFile
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The UTF-8 bytes of the VAST document are Base64-encoded and placed in the asset's
        // vast.data field.
        String video = Base64.getEncoder().encodeToString(vast.getBytes(StandardCharsets.UTF_8));
        // The landing page is clean in both cases, so only the media file decides the verdict.
        CreativeServer.serve("yandex", unit, new CreativeServer.Creative("ya-" + unit, response(unit, "{\"name\": \"video\", \"value\": {\"vast\": {\"data\": \"" + video + "\"}}}", "https://shop.clean.example/land")));
        RewardedAdLoader loader = new RewardedAdLoader(activity);
        RewardedAdLoadListener own = new RewardedAdLoadListener() {
            public void onAdLoaded(RewardedAd ad) { app.add("loaded " + unit); }
            public void onAdFailedToLoad(AdRequestError error) { app.add("failed"); }
        };
        loader.setAdLoadListener(AppHarbr.addRewardedAd(AdSdk.YANDEX, loader, own, ahListener));
        loader.loadAd(new AdRequestConfiguration.Builder(unit).build());
        await(() -> app.contains("loaded " + unit) && AppHarbr.getAdResult(loader, AdFormat.REWARDED).getAdStateResult() != AdStateResult.UNKNOWN, null);
        return AppHarbr.getAdResult(loader, AdFormat.REWARDED).getAdStateResult();
    }

    /** The ad server's JSON response with one ad: its id, an asset and its landing page. */
    private static String response(String id, String asset, String landingPage) {
        return "{\"response\": {\"ad_list\": [{\"id\": \"" + id + "\", \"assets\": [" + asset + "], \"link\": {\"url\": \"" + landingPage + "\"}}]}}";
    }
}
