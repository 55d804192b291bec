/*
 * Drives Mintegral banner, interstitial, interstitial-video, rewarded and native ads through
 * AppHarbr under Robolectric. Each unit is served a creative whose markup loads an image from
 * either a blocked host or a clean one. Each test registers the ad, loads and shows it, and steps
 * the ad's WebView until the inherited AHListener has heard a verdict. It then checks the stored
 * AdStateResult and that the app's recorder listener still got its callbacks. The fields page and
 * screen carry state from show to its caller, and blockedThenVerified always runs the blocked ad
 * before the clean one.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.foundation.entity.CampaignEx;
import com.nbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.nbridge.msdk.out.BannerAdListener;
import com.nbridge.msdk.out.InterstitialListener;
import com.nbridge.msdk.out.MBBannerView;
import com.nbridge.msdk.out.MBInterstitialHandler;
import com.nbridge.msdk.out.MBRewardVideoHandler;
import com.nbridge.msdk.out.RewardVideoListener;
import com.nbridge.msdk.reward.player.MBRewardVideoActivity;
import com.nbridge.msdk.videocommon.VideoAdHandler;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ads.CreativeServer;

/**
 * Mintegral: the network's ads handed to the entry class are checked by their hooks. The hooks set their own
 * listener on the ad and forward to the one the app had set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest extends NetworkAdsTest {
    /**
     * The two markups differ only in the image host, so any difference in verdict comes from that
     * host alone.
     */
    static final String BLOCKED = "<html><body><img src=\"https://cdn.bad-ads.example/pixel.png\"></body></html>";
    static final String CLEAN = "<html><body><img src=\"https://cdn.clean.example/pixel.png\"></body></html>";

    /**
     * WebView of the ad currently on screen, passed to the await and step helpers; in the native
     * test it is never set and stays null.
     */
    private WebView page;
    /**
     * Controller of the network activity that show launched last, kept so a test can pause, stop
     * and destroy it before the next ad shows.
     */
    private ActivityController<MBRewardVideoActivity> screen;

    @Test
    public void bannerCallingABlockedDomainIsBlockedUntilRemoved() {
        // Serves the blocked creative "101" to unit "mb-banner" before the view exists, so the
        // first load gets it.
        CreativeServer.serve("mintegral", "mb-banner", new CreativeServer.Creative("101", BLOCKED));
        MBBannerView view = new MBBannerView(activity);
        view.init("mb-placement", "mb-banner");
        activity.setContentView(view);
        BannerAdListener own = recorder(BannerAdListener.class);
        view.setBannerAdListener(own);
        // The hook hands back the app's own recorder, so the app keeps the same listener
        // reference; equality here relies on the recorder's identity equals.
        assertEquals(own, AppHarbr.addBannerView(AdSdk.MINTEGRAL, view, own, ahListener));
        view.load();
        MaxHookTest.step(page);
        // The banner's first child after load is taken as the ad's WebView and kept in page for
        // the await below.
        page = (WebView) view.getChildAt(0);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        // Exactly one verdict: ahListener formats it as "blocked", the format name, then the
        // reasons array printed as a list.
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The block does not silence the app's own callbacks: load and impression still reach the
        // recorder.
        assertTrue(app.toString(), app.containsAll(List.of("onLoadSuccessed", "onLogImpression")));

        // Removed, the banner has the app's listener back: its next ad reaches the app unchecked.
        AppHarbr.removeBannerView(view);
        // Cleared so the next assertion sees only the second load's callbacks.
        app.clear();
        // Creative "102" is also blocked markup, so any verdict still coming from the hook would
        // add a second entry to heard.
        CreativeServer.serve("mintegral", "mb-banner", new CreativeServer.Creative("102", BLOCKED));
        view.load();
        // No verdict is expected, so there is nothing to await; a fixed 20 steps is used instead,
        // and the child is read again on each step.
        for (int i = 0; i < 20; i++) MaxHookTest.step((WebView) view.getChildAt(0));
        assertEquals(List.of("onLoadSuccessed", "onLogImpression"), app);
        // Still only the first load's verdict.
        assertEquals(1, heard.size());
        // After removal the view has no tracked result, so the state reads UNKNOWN rather than
        // BLOCKED.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlockedAndACleanOneVerified() {
        // The factory receives the unit id and returns a handler with the app's recorder already
        // set, because registration happens later inside show.
        blockedThenVerified(unit -> {
            MBInterstitialHandler ad = new MBInterstitialHandler(activity, "mb-placement", unit);
            ad.setInterstitialListener(recorder(InterstitialListener.class));
            return ad;
        }, AdFormat.INTERSTITIAL);
        // The recorder still heard load and show success across both the blocked ad and the clean
        // ad.
        assertTrue(app.toString(), app.containsAll(List.of("onInterstitialLoadSuccess", "onInterstitialShowSuccess")));
    }

    @Test
    public void interstitialVideoCallingABlockedDomainIsBlockedAndACleanOneVerified() {
        blockedThenVerified(unit -> {
            MBInterstitialVideoHandler ad = new MBInterstitialVideoHandler(activity, "mb-placement", unit);
            ad.setInterstitialVideoListener(recorder(InterstitialVideoListener.class));
            return ad;
        }, AdFormat.INTERSTITIAL);
        assertTrue(app.toString(), app.containsAll(List.of("onLoadSuccess", "onAdShow")));
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlockedAndACleanOneVerified() {
        blockedThenVerified(unit -> {
            MBRewardVideoHandler ad = new MBRewardVideoHandler(activity, "mb-placement", unit);
            ad.setRewardVideoListener(recorder(RewardVideoListener.class));
            return ad;
        }, AdFormat.REWARDED);
        assertTrue(app.toString(), app.containsAll(List.of("onLoadSuccess", "onAdShow")));
    }

    @Test
    public void nativeCampaignWithABlockedCreativeIsBlocked() throws Exception {
        // A native campaign carrying the blocked markup, resolved directly with no app listener
        // (null).
        CampaignEx blocked = new CampaignEx("mb-native", "201", 201, "req-201", BLOCKED);
        // The verdict is read straight from the returned result; the AHListener call is only
        // awaited afterwards.
        assertEquals(AdStateResult.BLOCKED, AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.MINTEGRAL, blocked, null, ahListener)).getAdResult().getAdStateResult());
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
        CampaignEx clean = new CampaignEx("mb-native", "202", 202, "req-202", CLEAN);
        assertEquals(AdStateResult.VERIFIED, AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.MINTEGRAL, clean, null, ahListener)).getAdResult().getAdStateResult());
    }

    @Test
    public void videosStartingWithSoundAreMutedAndTheirAutoplayReported() throws Exception {
        java.lang.reflect.Field player = VideoAdHandler.class.getDeclaredField("player");
        player.setAccessible(true);
        for (AdFormat format : List.of(AdFormat.INTERSTITIAL, AdFormat.REWARDED)) {
            String unit = "mb-sound-" + format;
            // Both handler kinds are used as VideoAdHandler, so the private player field read
            // below is found on either one.
            VideoAdHandler ad = format == AdFormat.REWARDED ? new MBRewardVideoHandler(activity, "mb-placement", unit)
                    : new MBInterstitialVideoHandler(activity, "mb-placement", unit);
            show(ad, unit, format, CLEAN);
            // Reports from the earlier format are still held, so the wait filters for this unit's
            // qid prefix rather than for any report.
            MaxHookTest.await(() -> MutingTest.autoplayReports().stream().anyMatch(r -> r.fields.get("qid").getAsString().startsWith(unit + ":")), page);
            // The player is read by reflection; a volume of exactly 0 shows that the ad was muted.
            assertEquals(0f, ((com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer) player.get(ad)).getVolume(), 0f);
            // The user closes the ad before the next one shows.
            screen.pause().stop().destroy();
        }
    }

    /** The app makes the unit's handler (its own listener set on it); a blocked creative's ad, then a clean one's. */
    private void blockedThenVerified(Function<String, VideoAdHandler> handler, AdFormat format) {
        // The blocked ad uses unit "mb-blocked"; its verdict must be the only entry in heard.
        VideoAdHandler blocked = show(handler.apply("mb-blocked"), "mb-blocked", format, BLOCKED);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked " + format + " [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, format).getAdStateResult());

        VideoAdHandler clean = show(handler.apply("mb-clean"), "mb-clean", format, CLEAN);
        // A verified ad triggers no listener call to await, so 30 steps of the last shown page
        // stand in for a wait.
        for (int i = 0; i < 30; i++) MaxHookTest.step(page);
        // The clean ad added nothing to heard.
        assertEquals(1, heard.size());
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(clean, format).getAdStateResult());
    }

    /** The app registers the ad, loads it and shows it in the network's activity. */
    private VideoAdHandler show(VideoAdHandler ad, String unit, AdFormat format, String html) {
        // Every unit that show serves gets creative id "301"; only the markup differs.
        CreativeServer.serve("mintegral", unit, new CreativeServer.Creative("301", html));
        // No app listener is passed, because the caller already set one on the handler; the format
        // decides which AppHarbr entry is used.
        if (format == AdFormat.REWARDED) AppHarbr.addRewardedAd(AdSdk.MINTEGRAL, ad, null, ahListener);
        else AppHarbr.addInterstitial(AdSdk.MINTEGRAL, ad, null, ahListener);
        ad.load();
        // show() is called only once the handler reports ready.
        MaxHookTest.await(ad::isReady, page);
        ad.show();
        MaxHookTest.cover(launcher);
        // Builds the activity from the Intent that show() started on the app's activity; setup()
        // drives it to resumed.
        screen = Robolectric.buildActivity(MBRewardVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The first child of the content view is kept as page, so callers' awaits step this ad's
        // WebView.
        page = (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        return ad;
    }

    /** The app's own listener: it records the callbacks it hears. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy implements any listener interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered in place and are not recorded: equals compares identity,
            // hashCode uses the identity hash, and anything else (toString) returns "recorder".
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
            // Every listener callback is recorded by method name and returns null.
            app.add(method.getName());
            return null;
        });
    }
}
