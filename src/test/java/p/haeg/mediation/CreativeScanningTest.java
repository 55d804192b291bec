/*
 * Checks that the URLs a creative's page requests are matched against a block list, and that a
 * matching banner is blanked, reported and marked BLOCKED while a clean one stays up. startApp
 * clears stored preferences, resets the initializing flag and starts the config and report servers
 * before launching the activity, so the SDK initializes afresh with the served block list; each
 * test then waits for AppHarbr.isInitialized. monitorBanner loads a MAX banner and binds an
 * AdController and a WebAdController to it through a TestBanner wrapper, and its host appends
 * every reported reason set to the shared blocked list. Robolectric's WebView runs no scripts, so
 * step answers the SDK's pending scripts by hand and advances the main looper, and await repeats
 * step until its condition holds.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.ads.CreativeWebView;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.ads.MaxAdView;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ConfigServer;
import standin.server.ReportServer;

/** A9: a creative's URL requests checked against the block list: block, block-and-send, report-and-send. */
@RunWith(RobolectricTestRunner.class)
public class CreativeScanningTest {
    /**
     * The page's image is on bad-ads.example, which the served block list blocks; CLEAN has the
     * same page shape on a host the list does not match.
     */
    static final String BLOCKED = "<html><body><img src=\"https://cdn.bad-ads.example/pixel.png\"></body></html>";
    static final String CLEAN = "<html><body><img src=\"https://cdn.clean.example/pixel.png\"></body></html>";

    /**
     * Filled only by the host built in monitorBanner, with one entry per onBlockReasons call; the
     * tests read the first entry or check that there is none.
     */
    private final List<Set<AdBlockReason>> blocked = new CopyOnWriteArrayList<>();
    private Activity activity;
    private ReportServer reports;

    @Before
    public void startApp() {
        // The block list and wrapper script come from the config server stand-in at the app's start.
        if (LocalStorage.getInstance() != null) LocalStorage.prefs.edit().clear().commit();
        // Cleared so that launching the activity below starts SDK initialization again, against
        // the config server started on the next line.
        SdkManager.INSTANCE.getInitializing().set(false);
        ConfigServer.start();
        // Kept so a test can look through the requests the SDK sent to the report server.
        reports = ReportServer.start();
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        // Passes null because no WebView exists yet, so the timeout message has no last script to
        // show.
        await(AppHarbr::isInitialized, null);
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void bannerCreativeCallingABlockedDomainIsBlanked() {
        AdController controller = monitorBanner("unit-blocked", BLOCKED);
        WebView webView = controller.getWebView();
        // The verdict only comes once the page's scripts have been answered, so await must step
        // this same WebView.
        await(() -> !blocked.isEmpty(), webView);
        assertEquals(Set.of(AdBlockReason.valueOf(1)), blocked.get(0));
        assertEquals(AdStateResult.BLOCKED, controller.getResult().getAdStateResult());
        // Blanking replaces the creative with a load whose base URL is about:blank; a creative
        // that is kept keeps LoadedCreative.BASE, as the next test shows.
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // The report must name the blocked domain, which shows it was sent and not just used to
        // block.
        assertTrue(reports.reports().stream().anyMatch(r -> r.endpoint.equals("report") && r.fields.toString().contains("bad-ads.example")));
    }

    @Test
    public void cleanCreativeStaysUp() {
        AdController controller = monitorBanner("unit-clean", CLEAN);
        WebView webView = controller.getWebView();
        // Forty steps of 100 ms simulated looper time plus a 50 ms real sleep each give the
        // checker time to act; a clean page must leave no reasons, an UNKNOWN result and the
        // creative still loaded from BASE.
        for (int i = 0; i < 40; i++) step(webView);
        assertTrue(blocked.isEmpty());
        assertEquals(AdStateResult.UNKNOWN, controller.getResult().getAdStateResult());
        assertEquals(LoadedCreative.BASE, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void verdictsFollowTheRuleVersionAndWhetherTheHitIsNew() throws Exception {
        // Replaces the block list for the checkers made below. domains holds entries per host,
        // some as a map from a path pattern to an entry, and clkDomains is a separate list that,
        // as the assertions show, matters only for frame checks.
        SdkHolder.INSTANCE.getBlockListConfig().storeConfig("{\"domains\":{\"elpmaxe.sda-dab\":\"1.0#1\",\"elpmaxe.yrtnuoc\":\"0.3#1\","
                + "\"elpmaxe.dliw\":{\"*.trk.*\":\"1.1#1\"},\"elpmaxe.ytpme\":{}},\"clkDomains\":{\"elpmaxe.emarf\":\"0.0#1\"}}");
        DomainChecker checker = new DomainChecker();
        // The first hit on a host gives BLOCK_AND_SEND; the same URL again on the same checker
        // gives BLOCK_ONLY, so the hit is sent only while it is new.
        assertEquals(VerificationMode.BLOCK_AND_SEND, checker.checkDomain("https://x.bad-ads.example/a.js", null).getAction());
        assertEquals(VerificationMode.BLOCK_ONLY, checker.checkDomain("https://x.bad-ads.example/a.js", null).getAction());
        AdBlockMatch report = checker.checkDomain("https://country.example/p", null);
        // This host's entry yields a report rather than a block: REPORT_AND_SEND with the REPORTED
        // state.
        assertEquals(VerificationMode.REPORT_AND_SEND, report.getAction());
        assertEquals(AdStateResult.REPORTED, report.getState());
        // wild.example blocks only URLs matching its pattern, so the plain path is VERIFIED, and
        // empty.example, whose pattern map is empty, verifies everything.
        assertEquals(VerificationMode.BLOCK_AND_SEND, checker.checkDomain("https://a.wild.example/x.trk.y", null).getAction());
        assertEquals(VerificationMode.VERIFIED, checker.checkDomain("https://a.wild.example/plain", null).getAction());
        assertEquals(VerificationMode.VERIFIED, checker.checkDomain("https://a.empty.example/x", null).getAction());
        // Frames are checked against the report list first.
        AdBlockMatch frame = checker.checkDomain("https://frame.example/f", "IFRAME");
        // Checked as an IFRAME, the frame host matches with renderType 2, while the same host
        // checked without a render type is VERIFIED.
        assertEquals(Integer.valueOf(2), frame.renderType);
        assertEquals(VerificationMode.VERIFIED, checker.checkDomain("https://frame.example/f2", null).getAction());
        // An ad's JSON is searched through nested objects and arrays; only matching strings count.
        Set<AdBlockMatch> inJson = new DomainChecker().collectBlockedDomains(new org.json.JSONObject(
                "{\"ad\":{\"assets\":[{\"img\":\"https://cdn.bad-ads.example/i.png\"},{\"img\":\"https://ok.example/i.png\"}],\"w\":320}}"));
        // Only one of the two nested img strings is on a blocked host, and the number under w is
        // not a string, so the set holds exactly one match.
        assertEquals(1, inJson.size());
        assertEquals("https://cdn.bad-ads.example/i.png", inJson.iterator().next().originalCheckedUrl);
    }

    @Test
    public void finishedPageReachesTheWrappedClientOnceAndTheViewIsCleared() {
        WebView webView = new WebView(activity);
        // A one-element array, because the anonymous clients below can only change a local through
        // a final reference.
        int[] finished = {0};
        android.webkit.WebViewClient app = new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                finished[0]++;
            }
        };
        // Built only to own the blank-after-load client; its payload is fresh and it has no
        // listeners.
        SdkWebAdController<Object> controller = new SdkWebAdController<>(new AdPayload(false), null, null, AdFormat.BANNER, webView,
                SdkManager.INSTANCE.getEventBus(), false, false);
        // The wrapper passes onPageFinished on to the app's client and then blanks the view; a
        // count of 1 shows the call reaches the app exactly once.
        new BlankAfterLoadWebViewClient(controller, app, new WeakReference<>(webView)).onPageFinished(webView, LoadedCreative.BASE);
        assertEquals(1, finished[0]);
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // A crashed renderer handled by the wrapped client keeps the app alive.
        android.webkit.WebViewClient handles = new android.webkit.WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
                finished[0]++;
                return true;
            }
        };
        // The wrapper returns what the wrapped client returned; under Android's WebView rules,
        // returning true from onRenderProcessGone means the crash was handled, so the app process
        // is not killed.
        assertTrue(new BlankAfterLoadWebViewClient(controller, handles, new WeakReference<>(webView)).onRenderProcessGone(webView, null));
        assertEquals(2, finished[0]);
    }

    /** A MAX banner loads the creative; its WebView is watched as the verifiers bind it. */
    private AdController monitorBanner(String adUnitId, String html) {
        // The creative id is "c-" plus the unit, the same value TestBanner.resolveValue gives, so
        // the verifier matches this creative.
        MaxAdServer.serve(adUnitId, new MaxAdServer.Creative("AppLovin", "com.lanlevio.mediation.adapters.AppLovinMediationAdapter", "p1", "c-" + adUnitId, html));
        MaxAdView adView = new MaxAdView(adUnitId, MaxAdFormat.BANNER, null, activity);
        activity.setContentView(adView);
        adView.loadAd();
        // Only onBlockReasons records anything; the other callbacks are ignored by these tests.
        AdControllerHost host = new AdControllerHost() {
            @Override public void onAdsCleared() { }
            @Override public void onBlockReasons(WeakReference<WebView> webView, Set<AdBlockReason> reasons) { blocked.add(reasons); }
            @Override public void onBlockReasonsChanged(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons) { }
            @Override public void onWebViewAttached() { }
        };
        // Checks the banner's requests with its own new DomainChecker and reports block reasons
        // through the host above.
        AdController controller = new AdController(host, AdFormat.BANNER, adView, new DomainChecker(), false);
        WebAdController webController = new WebAdController(AdFormat.BANNER, adView, SdkManager.INSTANCE.getEventBus(), false, false, false);
        TestBanner wrapper = new TestBanner(adView, adUnitId);
        webController.initialize(adUnitId, wrapper, null, null);
        // bind joins the wrapper and the initialized web controller to the AdController, from
        // which the tests then take the WebView and the result.
        controller.bind(wrapper, webController);
        return controller;
    }

    /** Plays the page's part for the scripts the SDK runs in the WebView (Robolectric's WebView has no engine). */
    private static void step(WebView webView) {
        // Advances the main looper by 100 ms of simulated time, so callbacks the SDK posted to the
        // main thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (webView instanceof CreativeWebView) {
            // Each script the SDK evaluated gets a made-up answer: location lookups get BASE,
            // getHtml gets a small JSON page, and any other script gets "null"; scripts with no
            // callback are dropped.
            for (CreativeWebView.PendingScript run : ((CreativeWebView) webView).takePendingScripts()) {
                if (run.callback == null) continue;
                if (run.script.startsWith("window.location")) run.callback.onReceiveValue(LoadedCreative.BASE);
                else if (run.script.startsWith("window.getHtml")) run.callback.onReceiveValue("{\"html\":\"<img>\"}");
                else run.callback.onReceiveValue("null");
            }
        }
        try {
            // A real pause that lets background threads move on between looper rounds.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition, WebView webView) {
        // At most 600 steps, each taking at least 50 ms of real time, so a condition that never
        // holds fails after about 30 seconds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) step(webView);
        // The failure message carries the WebView's last evaluated script, to show where the page
        // exchange stopped.
        assertTrue("timed out: last script " + (webView != null ? shadowOf(webView).getLastEvaluatedJavascript() : null), condition.getAsBoolean());
    }

    /** The ad's wrapper as a verifier builds it for a banner: its container is the banner view. */
    static final class TestBanner implements AdWrapper {
        private final ViewGroup container;
        private final String adUnitId;

        TestBanner(ViewGroup container, String adUnitId) {
            this.container = container;
            this.adUnitId = adUnitId;
        }

        /**
         * Returns the creative id monitorBanner served for this unit; the argument is ignored.
         */
        @Override public String resolveValue(Object o) { return "c-" + adUnitId; }
        @Override public AdHolder getAdCallback() { return null; }
        @Override public void onActivityAttached(Activity activity) { }
        @Override public boolean isAvailableFor(AdPayload adPayload) { return false; }
        @Override public void onReset() { }
        @Override public String resolveJsonValue() { return ""; }
        /**
         * The ad comes from AppLovin as the network, while getConfiguredAdSdk below reports MAX as
         * the mediation SDK.
         */
        @Override public com.appharbr.sdk.engine.AdSdk getAdSdk() { return com.appharbr.sdk.engine.AdSdk.APPLOVIN; }
        @Override public boolean isLoaded() { return true; }
        @Override public String getNetworkName() { return "AppLovin"; }
        @Override public AdType getAdType() { return AdType.UNKNOWN; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getPlacement() { return "p1"; }
        @Override public ViewGroup getContainer() { return container; }
        @Override public String getTemplate() { return null; }
        @Override public void onDestroy() { }
        @Override public AdSizes getAdFormatConfig() { return null; }
        @Override public com.appharbr.sdk.engine.AdSdk getConfiguredAdSdk() { return com.appharbr.sdk.engine.AdSdk.MAX; }
        @Override public void onAdLoaded(Object adObject) { }
        @Override public void releaseResources() { }
    }

    interface LoadedCreative {
        /**
         * The page URL that step answers for location scripts, and the base URL of a creative that
         * has not been blanked.
         */
        String BASE = "https://creatives.mediation.example/";
    }
}
