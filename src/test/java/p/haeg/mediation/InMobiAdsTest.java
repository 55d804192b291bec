package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.AdMetaInfo;
import com.jnmobi.ads.InMobiBanner;
import com.jnmobi.ads.InMobiInterstitial;
import com.jnmobi.ads.InMobiNative;
import com.jnmobi.ads.listeners.BannerAdEventListener;
import com.jnmobi.ads.listeners.InterstitialAdEventListener;
import com.lanlevio.impl.mediation.ads.CreativeWebView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ads.CreativeServer;

/**
 * InMobi: its ads handed to the entry class (mediation sdk INMOBI) are checked by the InMobi hooks, which
 * resolve the network from the ad's buyer name and start the InMobi verifiers; a creative calling a blocked domain
 * reaches the app's AHListener and the state lookup. The hooks put their listener on the ad themselves and forward to
 * the one the app created the ad with.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdsTest extends NetworkAdsTest {
    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        InMobiInterstitial ad = new InMobiInterstitial(activity, 101L, appListener());
        AppHarbr.addInterstitial(AdSdk.INMOBI, ad, null, ahListener);
        loadAndShow(ad, 101L);
        assertBlocked(ad, AdFormat.INTERSTITIAL);
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlockedAndTheRewardStillReachesTheApp() {
        InMobiInterstitial ad = new InMobiInterstitial(activity, 102L, appListener());
        AppHarbr.addRewardedAd(AdSdk.INMOBI, ad, null, ahListener);
        loadAndShow(ad, 102L);
        assertBlocked(ad, AdFormat.REWARDED);
        await(() -> app.contains("rewarded"));
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("inmobi", "103", new CreativeServer.Creative("c-103", MaxHookTest.BLOCKED));
        InMobiBanner banner = new InMobiBanner(activity, 103L);
        activity.setContentView(banner);
        banner.setListener(new BannerAdEventListener() {
            public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) { app.add("loaded"); }
            public void onAdDisplayed(InMobiBanner ad) { app.add("displayed"); }
        });
        AppHarbr.addBannerView(AdSdk.INMOBI, banner, null, ahListener);
        banner.load();
        await(() -> app.contains("loaded"));
        await(() -> !heard.isEmpty(), (CreativeWebView) banner.getChildAt(0));
        assertBlocked(banner, AdFormat.BANNER);
    }

    @Test
    public void nativeAdResultFollowsItsAssets() throws Exception {
        assertEquals(AdStateResult.BLOCKED, nativeResult(104L, "https://cdn.bad-ads.example/icon.png"));
        assertEquals(AdStateResult.REPORTED, nativeResult(105L, "https://country.example/icon.png"));
        assertEquals(AdStateResult.VERIFIED, nativeResult(106L, "https://cdn.clean.example/icon.png"));
        await(() -> !heard.isEmpty());
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /** A native ad loaded with the assets, checked by the native wrapper the builder picks for it. */
    private AdStateResult nativeResult(long placementId, String iconUrl) throws Exception {
        CreativeServer.serve("inmobi", String.valueOf(placementId), new CreativeServer.Creative("c-" + placementId, "{\"title\": \"Play\", \"iconUrl\": \"" + iconUrl + "\"}"));
        InMobiNative ad = new InMobiNative(placementId);
        assertTrue(ad.load());
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.INMOBI, ad, null, ahListener)).getAdResult().getAdStateResult();
    }

    private InterstitialAdEventListener appListener() {
        return new InterstitialAdEventListener() {
            public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) { app.add("loaded"); }
            public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) { app.add("displayed"); }
            public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) { app.add("rewarded"); }
        };
    }

    /** The app loads the placement's creative (calling the blocked domain) and shows it once loaded. */
    private void loadAndShow(InMobiInterstitial ad, long placementId) {
        CreativeServer.serve("inmobi", String.valueOf(placementId), new CreativeServer.Creative("c-" + placementId, MaxHookTest.BLOCKED));
        ad.load();
        await(() -> app.contains("loaded"));
        ad.show();
        await(() -> ShadowDialog.getLatestDialog() != null);
        View page = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        await(() -> !heard.isEmpty(), (CreativeWebView) page);
    }

    private void assertBlocked(Object ad, AdFormat format) {
        assertEquals(List.of("blocked " + format + " [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, format).getAdStateResult());
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));
    }

    /** Plays the page's part for the scripts the SDK runs in the creative's WebView (Robolectric's has no engine). */
    static void step(CreativeWebView page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (page != null) {
            for (CreativeWebView.PendingScript run : page.takePendingScripts()) {
                if (run.callback == null) continue;
                // The creative's page has content (the SDK waits for it) and is at the network's address.
                String answer = run.script.startsWith("(document.head") ? "true" : "null";
                run.callback.onReceiveValue(run.script.startsWith("window.location") ? "\"" + standin.ads.CreativePage.BASE_URL + "\"" : answer);
            }
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void await(BooleanSupplier condition) {
        await(condition, null);
    }

    static void await(BooleanSupplier condition, CreativeWebView page) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) step(page);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
