/*
 * Tests that Pangle interstitial, rewarded, banner and native ads are blocked when their creative
 * calls a blocked domain, and that an interstitial's video is muted. Each test first has
 * CreativeServer serve a creative for a slot id. It then loads with the listener AppHarbr returns,
 * whose app side stores the ad in an AtomicReference slot and adds loaded to the inherited app
 * list. Full-screen ads are then shown, and showIn builds the Pangle activity the show started and
 * waits for a report. Results are read back by passing the same slot to AppHarbr.getAdResult.
 * Native ads are loaded with a plain listener and checked through AdTypeResolver.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.cytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.cytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.cytedance.sdk.openadsdk.api.PAGFullscreenAd;
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.cytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.cytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.cytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ads.CreativeServer;

/**
 * Pangle: its ads handed to the entry class are checked by the Pangle adapters. The app registers, before
 * the load, the slot it keeps the loaded ad in (Pangle's ads exist only once loaded) with the listener it loads with.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleAdsTest extends NetworkAdsTest {
    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        // showInterstitial loads and shows the ad; the slot it returns is the key the result is
        // looked up by.
        AtomicReference<PAGInterstitialAd> slot = showInterstitial("p-i1", new CreativeServer.Creative("pg-i1", BLOCKED));
        // Showing only starts the activity; building it here brings up the page that calls the
        // blocked domain.
        showIn(TTFullScreenVideoActivity.class);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        // The lookup is keyed by the AtomicReference registered with the hook, not by the ad
        // inside it.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(slot, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    /** A creative naming a video plays it with sound in a MediaPlayer, which is found and muted (it tells no sound state to report). */
    @Test
    public void interstitialVideoStartingWithSoundIsMuted() throws Exception {
        String video = "https://cdn.clean.example/v.mp4";
        // Robolectric's MediaPlayer shadow needs media info registered for a data source before it
        // can play it: here 30000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // The creative is JSON naming the video, not page markup.
        AtomicReference<PAGInterstitialAd> slot = showInterstitial("p-i2", new CreativeServer.Creative("pg-i2", "{\"video\": \"" + video + "\"}"));
        MaxHookTest.cover(launcher);
        // Builds the activity from the intent the show started.
        Robolectric.buildActivity(TTFullScreenVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // getDeclaredField sees only fields declared by the named class itself, so the lookup
        // names PAGFullscreenAd, where player is declared.
        java.lang.reflect.Field player = PAGFullscreenAd.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer shown = shadowOf((MediaPlayer) player.get(slot.get()));
        // Waits until the left channel is at 0, then checks the right one too; await is given no
        // view to drive here.
        await(() -> shown.getLeftVolume() == 0f, null);
        assertEquals(0f, shown.getRightVolume(), 0f);
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("pangle", "p-b1", new CreativeServer.Creative("pg-b1", BLOCKED));
        AtomicReference<PAGBannerAd> slot = new AtomicReference<>();
        PAGBannerAdLoadListener own = new PAGBannerAdLoadListener() {
            // The app keeps the ad, puts its banner view on screen and records the load.
            public void onAdLoaded(PAGBannerAd ad) { slot.set(ad); activity.setContentView(ad.getBannerView()); app.add("loaded"); }
            public void onError(int code, String message) { app.add("error " + code); }
        };
        // Pangle loads with the listener addBannerView returns; the slot goes in empty and own
        // fills it.
        PAGBannerAd.loadAd(activity, "p-b1", AppHarbr.addBannerView(AdSdk.PANGLE, slot, own, ahListener));
        await(() -> app.contains("loaded"), null);
        // The banner view is a ViewGroup whose first child is the creative's WebView, which is
        // handed to await.
        await(() -> !heard.isEmpty(), (WebView) ((ViewGroup) slot.get().getBannerView()).getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(slot, AdFormat.BANNER).getAdStateResult());
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("pangle", "p-r1", new CreativeServer.Creative("pg-r1", BLOCKED));
        AtomicReference<PAGRewardedAd> slot = new AtomicReference<>();
        PAGRewardedAdLoadListener own = new PAGRewardedAdLoadListener() {
            public void onAdLoaded(PAGRewardedAd ad) { slot.set(ad); app.add("loaded"); }
            public void onError(int code, String message) { app.add("error " + code); }
        };
        PAGRewardedAd.loadAd(activity, "p-r1", AppHarbr.addRewardedAd(AdSdk.PANGLE, slot, own, ahListener));
        await(() -> app.contains("loaded"), null);
        // Like the interstitial, showing starts TTRewardVideoActivity, and showIn then builds it.
        slot.get().show(activity);
        showIn(TTRewardVideoActivity.class);
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(slot, AdFormat.REWARDED).getAdStateResult());
    }

    /** A native ad's assets are checked when its wrapper's result is asked for. */
    @Test
    public void nativeAdResultFollowsItsAssets() throws Exception {
        // Three icons give the three outcomes in turn.
        assertEquals(AdStateResult.BLOCKED, nativeResult("p-n1", "https://cdn.bad-ads.example/icon.png"));
        assertEquals(AdStateResult.REPORTED, nativeResult("p-n2", "https://country.example/icon.png"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("p-n3", "https://cdn.clean.example/icon.png"));
        // Only the blocked icon reached the AHListener, so heard holds one entry after all three
        // loads.
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /**
     * Loads a native ad with a plain listener and no AppHarbr wrapping, then asks AdTypeResolver
     * for the native wrapper and reads its result.
     */
    private AdStateResult nativeResult(String slot, String icon) throws Exception {
        // The creative id is built from the slot: p-n1 gives pg-p-n1.
        CreativeServer.serve("pangle", slot, new CreativeServer.Creative("pg-" + slot, "{\"title\": \"Play\", \"icon\": \"" + icon + "\"}"));
        AtomicReference<PAGNativeAd> loaded = new AtomicReference<>();
        PAGNativeAd.loadAd(activity, slot, new PAGNativeAdLoadListener() {
            public void onAdLoaded(PAGNativeAd ad) { loaded.set(ad); }
            public void onError(int code, String message) { app.add("error " + code); }
        });
        // Native loads are not awaited through app, so the test polls the reference.
        await(() -> loaded.get() != null, null);
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.PANGLE, loaded.get(), null, ahListener)).getAdResult().getAdStateResult();
    }

    /** The app registers the slot, loads the interstitial into it and shows it. */
    private AtomicReference<PAGInterstitialAd> showInterstitial(String slotId, CreativeServer.Creative creative) {
        CreativeServer.serve("pangle", slotId, creative);
        AtomicReference<PAGInterstitialAd> slot = new AtomicReference<>();
        PAGInterstitialAdLoadListener own = new PAGInterstitialAdLoadListener() {
            public void onAdLoaded(PAGInterstitialAd ad) { slot.set(ad); app.add("loaded"); }
            public void onError(int code, String message) { app.add("error " + code); }
        };
        PAGInterstitialAd.loadAd(activity, slotId, AppHarbr.addInterstitial(AdSdk.PANGLE, slot, own, ahListener));
        await(() -> app.contains("loaded"), null);
        // Shows at once; the caller builds the activity this starts.
        slot.get().show(activity);
        return slot;
    }

    /**
     * Builds the activity the last show started and waits for the first report, driving the
     * WebView that is the first child of its content view.
     */
    private void showIn(Class<? extends Activity> screen) {
        MaxHookTest.cover(launcher);
        Activity shown = Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> !heard.isEmpty(), (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
    }
}
