/*
 * Runs mediated interstitial, banner and rewarded ads through the entry class with the mediation
 * SDK under Robolectric. It checks that a creative calling the blocked domain reaches the
 * AHListener, shows as BLOCKED in the state lookup, is stored and reported, and that a clean
 * creative leaves no trace. Each test first launches the app from empty prefs with the config and
 * report servers up and waits for SDK initialisation. The static helpers launchApp, cover, step
 * and await are shared with other network tests: step advances the main looper and answers the
 * scripts the SDK runs in a CreativeWebView, and await repeats step until a condition holds or
 * fails after 400 rounds. Full-screen ads need open(), which pauses the app and builds the
 * activity the SDK asked to start.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.adview.AppLovinFullscreenActivity;
import com.lanlevio.impl.mediation.ads.CreativeWebView;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.mediation.ads.MaxAdView;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.ConfigServer;
import standin.server.ReportServer;

/**
 * MAX ads handed to the entry class are checked by their hooks (the AppLovin verifiers the registry resolves
 * for them); a creative calling a blocked domain reaches the app's AHListener and the state lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHookTest {
    /**
     * Adapter class name placed in every served creative, so the ad's origin resolves to the
     * network whose verifiers the hooks start.
     */
    public static final String APPLOVIN_ADAPTER = "com.lanlevio.mediation.adapters.AppLovinMediationAdapter";
    /**
     * A creative whose image comes from the blocked domain; other network tests reuse it.
     */
    public static final String BLOCKED = "<html><body><img src=\"https://cdn.bad-ads.example/pixel.png\"></body></html>";
    /**
     * Same page shape as BLOCKED but loading from a domain that is not blocked.
     */
    static final String CLEAN = "<html><body><img src=\"https://cdn.clean.example/pixel.png\"></body></html>";

    /**
     * Copy-on-write lets the test read and compare the list while listener callbacks append to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Each block becomes one entry such as "blocked BANNER [reason]", with the reasons array
     * printed as a list; the assertions compare against exactly this format.
     */
    private final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + List.of(reasons));
    private ActivityController<FakerActivity> app;
    private Activity activity;
    private WebView page;
    private Activity screen;

    @Before
    public void startApp() {
        // The controller is kept so cover() can pause the app's activity when a full-screen ad
        // opens.
        app = launchApp();
        activity = app.get();
    }

    /** The app's start from empty prefs and an uninitialised SDK, with the servers up; returns once the SDK is initialised. */
    public static ActivityController<FakerActivity> launchApp() {
        // Prefs left by an earlier test in the same JVM are cleared only when storage already
        // exists, so every launch starts from empty prefs.
        if (LocalStorage.getInstance() != null) LocalStorage.prefs.edit().clear().commit();
        // Clearing the flag lets initialisation run again for this launch instead of being treated
        // as already in progress.
        SdkManager.INSTANCE.getInitializing().set(false);
        // Both servers are up before the activity is built, since initialisation starts with the
        // activity and talks to them.
        ConfigServer.start();
        ReportServer.start();
        ActivityController<FakerActivity> app = Robolectric.buildActivity(FakerActivity.class).setup();
        // A null WebView means each step only advances the main looper until the SDK reports it is
        // initialised.
        await(AppHarbr::isInitialized, null);
        return app;
    }

    @After
    public void stopRounds() {
        // Stops the background rounds so they do not keep running into the next test.
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void blockedCreativeReachesTheAppsListenerAndCleanOneIsNot() {
        // This local list of the app's callbacks shadows the activity controller field of the same
        // name; open() still uses the field.
        List<String> app = new CopyOnWriteArrayList<>();
        MaxInterstitialAd blocked = show("unit-blocked", BLOCKED, app);
        await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.INTERSTITIAL).getAdStateResult());
        assertEquals(List.of("loaded", "displayed"), app);
        // The blocked full-screen ad's activity is expected to finish on its own.
        await(screen::isFinishing, page);
        // The block must also be stored as a row for the ad unit with blocked set to 1.
        await(() -> abnormalRows().contains("unit-blocked blocked=1"), page);
        // The impression (init) and the blocked ad's report reach the report server.
        for (String endpoint : new String[]{"init", "report"}) {
            // Each endpoint must receive a report whose meta field adup names the blocked ad unit.
            await(() -> ReportServer.start().reports(endpoint).stream()
                    .anyMatch(r -> r.fields.getAsJsonObject("meta").get("adup").getAsString().equals("unit-blocked")), page);
        }

        MaxInterstitialAd clean = show("unit-clean", CLEAN, app);
        // No await, because the clean ad gives nothing to wait for: 40 steps give it about 4
        // seconds of looper time.
        for (int i = 0; i < 40; i++) step(page);
        // The single entry is still the earlier block.
        assertEquals(1, heard.size());
        // A clean interstitial is expected to stay UNKNOWN, not VERIFIED.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(clean, AdFormat.INTERSTITIAL).getAdStateResult());
        // Both ads loaded and displayed in turn, so the hook forwarded every callback in order.
        assertEquals(List.of("loaded", "displayed", "loaded", "displayed"), app);

        // Removed, the blocked ad is no longer found.
        AppHarbr.removeInterstitial(blocked);
        // Removing the ad drops it from the lookup, so its state falls back to UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(blocked, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void bannerCallingABlockedDomainReachesTheAppsListener() {
        MaxAdServer.serve("unit-banner", new MaxAdServer.Creative("AppLovin", APPLOVIN_ADAPTER, "p1", "c-banner", BLOCKED));
        MaxAdView adView = new MaxAdView("unit-banner", MaxAdFormat.BANNER, null, activity);
        activity.setContentView(adView);
        List<String> app = new CopyOnWriteArrayList<>();
        MaxAdViewAdListener own = new MaxAdViewAdListener() {
            public void onAdExpanded(MaxAd maxAd) { }
            public void onAdCollapsed(MaxAd maxAd) { }
            public void onAdLoaded(MaxAd maxAd) { app.add("loaded"); }
            public void onAdLoadFailed(String unit, MaxError error) { app.add("loadFailed"); }
            public void onAdDisplayed(MaxAd maxAd) { app.add("displayed"); }
            public void onAdHidden(MaxAd maxAd) { }
            public void onAdClicked(MaxAd maxAd) { }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        };
        // The view's listener is the hook the entry class returns, wrapping the app's own.
        adView.setListener(AppHarbr.addBannerView(AdSdk.MAX, adView, own, ahListener));
        adView.loadAd();
        // The creative's WebView is taken straight after loadAd as the view's first child and is
        // then driven by step.
        WebView banner = (WebView) adView.getChildAt(0);
        await(() -> !heard.isEmpty(), banner);
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
        // A few more steps let the blanking after the block take effect before the WebView's last
        // load is read.
        for (int i = 0; i < 5; i++) step(banner);
        assertEquals("the blocked banner is blanked", "about:blank", shadowOf(banner).getLastLoadDataWithBaseURL().baseUrl);
        // The hook passes the load on once the verifier is set up, so the app may hear the display first.
        assertTrue(app.toString(), app.containsAll(List.of("loaded", "displayed")));

        // An app with no banner listener of its own sets none: the hook puts its listener on the view, and checks it.
        MaxAdServer.serve("unit-banner-2", new MaxAdServer.Creative("AppLovin", APPLOVIN_ADAPTER, "p1", "c-banner-2", BLOCKED));
        MaxAdView quiet = new MaxAdView("unit-banner-2", MaxAdFormat.BANNER, null, activity);
        activity.setContentView(quiet);
        AppHarbr.addBannerView(AdSdk.MAX, quiet, null, ahListener);
        quiet.loadAd();
        // The first banner's block is already in the list, so a second entry means this banner was
        // blocked too.
        await(() -> heard.size() > 1, (WebView) quiet.getChildAt(0));
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(quiet, AdFormat.BANNER).getAdStateResult());
    }

    /** The app's part: the ad's listener is the one the entry class hands back for the app's own. */
    private MaxInterstitialAd show(String adUnitId, String html, List<String> app) {
        MaxAdServer.serve(adUnitId, new MaxAdServer.Creative("AppLovin", APPLOVIN_ADAPTER, "p1", "c-" + adUnitId, html));
        MaxInterstitialAd ad = new MaxInterstitialAd(adUnitId, null, activity);
        MaxAdListener own = new MaxAdListener() {
            public void onAdLoaded(MaxAd maxAd) { app.add("loaded"); }
            public void onAdLoadFailed(String unit, MaxError error) { app.add("loadFailed"); }
            public void onAdDisplayed(MaxAd maxAd) { app.add("displayed"); }
            public void onAdHidden(MaxAd maxAd) { app.add("hidden"); }
            public void onAdClicked(MaxAd maxAd) { app.add("clicked"); }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { app.add("displayFailed"); }
        };
        MaxAdListener hook = AppHarbr.addInterstitial(AdSdk.MAX, ad, own, ahListener);
        // The returned hook must be a different listener from the app's own, or the checks would
        // be bypassed.
        assertNotSame(own, hook);
        ad.setListener(hook);
        // The wait below looks for any new callback, whether a load or a failure: on the second
        // call two entries already exist, so it waits until there are three.
        int before = app.size();
        ad.loadAd();
        await(() -> app.size() > before, null);
        ad.showAd();
        // A full-screen ad needs its activity built by hand before the creative's page exists.
        open();
        return ad;
    }

    @Test
    public void rewardedAdCallingABlockedDomainIsClosedAndReported() {
        MaxAdServer.serve("unit-rewarded", new MaxAdServer.Creative("AppLovin", APPLOVIN_ADAPTER, "p1", "c-rewarded", BLOCKED));
        MaxRewardedAd ad = MaxRewardedAd.getInstance("unit-rewarded", null, activity);
        List<String> app = new CopyOnWriteArrayList<>();
        MaxRewardedAdListener own = new MaxRewardedAdListener() {
            public void onRewardedVideoStarted(MaxAd maxAd) { }
            public void onRewardedVideoCompleted(MaxAd maxAd) { }
            public void onUserRewarded(MaxAd maxAd, MaxReward reward) { app.add("rewarded"); }
            public void onAdLoaded(MaxAd maxAd) { app.add("loaded"); }
            public void onAdLoadFailed(String unit, MaxError error) { app.add("loadFailed"); }
            public void onAdDisplayed(MaxAd maxAd) { app.add("displayed"); }
            public void onAdHidden(MaxAd maxAd) { }
            public void onAdClicked(MaxAd maxAd) { }
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        };
        // Like the interstitial, the ad gets the hook as its listener, and the app's listener only
        // hears what the hook forwards.
        ad.setListener(AppHarbr.addRewardedAd(AdSdk.MAX, ad, own, ahListener));
        ad.loadAd();
        await(() -> app.contains("loaded"), null);
        ad.showAd();
        open();
        await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, AdFormat.REWARDED).getAdStateResult());
        // A blocked rewarded ad's screen is expected to close.
        await(screen::isFinishing, page);
    }

    /** The full-screen ad's activity, started by the mediation SDK, comes up over the app's with the creative's page. */
    private void open() {
        // This pauses the test's app activity controller, not the callback list some tests name
        // app.
        cover(app);
        // Robolectric records the start request without launching it, so the full-screen activity
        // is built from that intent.
        screen = Robolectric.buildActivity(AppLovinFullscreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The creative's WebView is the first child of the content frame; the later awaits step
        // it.
        page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Twenty steps give about 2 seconds of looper time for the creative to load and the hooks
        // to start checking.
        for (int i = 0; i < 20; i++) step(page);
    }

    /**
     * Plays the system's part when another activity comes over the app's: the app's activity is paused, and its record
     * in the activity thread says so (Robolectric leaves every record unpaused, so the current activity is a guess).
     */
    public static void cover(ActivityController<?> app) {
        // Robolectric's lifecycle pause alone leaves the thread's record unpaused, so the record
        // is also patched below.
        app.pause();
        try {
            // The activity thread's private record map is reached by reflection, as no public API
            // sets a record's paused flag.
            Class<?> thread = Class.forName("android.app.ActivityThread");
            java.lang.reflect.Field records = thread.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((java.util.Map<?, ?>) records.get(thread.getMethod("currentActivityThread").invoke(null))).values()) {
                java.lang.reflect.Field activity = record.getClass().getDeclaredField("activity");
                java.lang.reflect.Field paused = record.getClass().getDeclaredField("paused");
                activity.setAccessible(true);
                paused.setAccessible(true);
                // Only the record holding this controller's activity is marked paused; every other
                // record is left as it was.
                if (activity.get(record) == app.get()) paused.setBoolean(record, true);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test at once rather than leaving the app unpaused.
            throw new AssertionError(e);
        }
    }

    /** The abnormal-ad store's rows: the ad unit and whether the ad was blocked. */
    private static List<String> abnormalRows() {
        // Holding the helper's lock keeps this read from interleaving with the SDK's own use of
        // the database.
        synchronized (AppDatabaseHelper.lock) {
            android.database.sqlite.SQLiteDatabase db = LocalStorage.getFileManager().getReadableDatabase();
            try (android.database.Cursor c = db.rawQuery("SELECT uid, blocked FROM abnormal_table", new String[0])) {
                List<String> out = new java.util.ArrayList<>();
                while (c.moveToNext()) out.add(c.getString(0) + " blocked=" + c.getInt(1));
                return out;
            } finally {
                // The cursor is closed by try-with-resources before this finally block closes the
                // database.
                db.close();
            }
        }
    }

    /** Plays the page's part for the scripts the SDK runs in the WebView (Robolectric's WebView has no engine). */
    public static void step(WebView webView) {
        // Each step runs 100 ms of main-looper time, so posted and delayed tasks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only a CreativeWebView queues scripts; a plain WebView or null just gets the looper
        // time.
        if (webView instanceof CreativeWebView) {
            for (CreativeWebView.PendingScript run : ((CreativeWebView) webView).takePendingScripts()) {
                // Scripts run without a callback need no answer.
                if (run.callback == null) continue;
                // Location queries get the creatives' address; every other script gets "null",
                // JSON for no value, as a real WebView would return.
                if (run.script.startsWith("window.location")) run.callback.onReceiveValue("https://creatives.mediation.example/");
                else run.callback.onReceiveValue("null");
            }
        }
        try {
            // The 50 ms of real sleep gives background threads time to progress between looper
            // steps.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier condition, WebView webView) {
        // At most 400 steps, about 40 seconds of looper time and 20 seconds of real sleep; the
        // condition is checked before each step, so a condition that already holds takes no step.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) step(webView);
        // The condition is checked once more, so the last step's effect counts before the timeout
        // fails the test.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
