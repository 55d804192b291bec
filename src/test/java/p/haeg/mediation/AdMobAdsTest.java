/*
 * Each format test serves BLOCKED for one ad unit from AdServer under ADMOB_ADAPTER, loads it
 * through a listener or load callback wrapped by AppHarbr, and shows it where the format has a
 * show step. It then expects one blocked entry in heard and BLOCKED from AppHarbr.getAdResult.
 * Fullscreen formats are shown through showAdActivity, which builds the AdActivity the show asked
 * for; the banner's WebView is the AdView's first child. The native test instead resolves three
 * loaded ads through AdTypeResolver and compares their states. activity, app, heard and ahListener
 * come from NetworkAdsTest.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.google.android.gms.bds.AdActivity;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.AdLoader;
import com.google.android.gms.bds.AdSize;
import com.google.android.gms.bds.AdView;
import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.interstitial.InterstitialAd;
import com.google.android.gms.bds.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.bds.nativead.NativeAd;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AdMob ads handed to the entry class are checked by the hooks AdFactory picks for them and the AdMob
 * verifiers the registry resolves; a creative calling a blocked domain reaches the app's AHListener and the state lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdsTest extends NetworkAdsTest {
    /**
     * Every creative below is served under this adapter class name.
     */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    /**
     * The same blocked page MaxHookTest uses, so both suites check against one creative.
     */
    static final String BLOCKED = MaxHookTest.BLOCKED;

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        AdServer.serve("admob-inter", new AdServer.Creative(ADMOB_ADAPTER, null, "c-inter", BLOCKED));
        AHAdMobInterstitialAd handle = new AHAdMobInterstitialAd();
        InterstitialAdLoadCallback own = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) { app.add("loaded"); }

            @Override
            public void onAdFailedToLoad(LoadAdError error) { app.add("loadFailed"); }
        };
        InterstitialAdLoadCallback hook = AppHarbr.addInterstitial(AdSdk.ADMOB, handle, own, ahListener);
        // The returned callback is a wrapper, not own itself; load gets the wrapper, so the hook
        // sees the loaded ad.
        assertNotSame(own, hook);
        InterstitialAd.load(activity, "admob-inter", new AdRequest.Builder().build(), hook);
        // Loading is asynchronous; the local await polls without a WebView.
        await(() -> !app.isEmpty());
        assertEquals(List.of("loaded"), app);
        // The loaded ad is taken from the handle, which the hook fills in; the app's callback only
        // records loaded.
        handle.getAdMobInterstitialAd().show(activity);
        WebView page = showAdActivity(activity);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(handle, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void rewardedCallingABlockedDomainIsBlocked() {
        AdServer.serve("admob-rewarded", new AdServer.Creative(ADMOB_ADAPTER, null, "c-rewarded", BLOCKED));
        AHAdMobRewardedAd handle = new AHAdMobRewardedAd();
        // Both rewarded formats go through addRewardedAd; heard still tells them apart as REWARDED
        // and REWARDED_INTERSTITIAL, following the handle's class.
        RewardedAdLoadCallback hook = AppHarbr.addRewardedAd(AdSdk.ADMOB, handle, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) { app.add("loaded"); }
        }, ahListener);
        RewardedAd.load(activity, "admob-rewarded", new AdRequest.Builder().build(), hook);
        await(() -> !app.isEmpty());
        // The reward callback is passed but not checked; only heard and the stored state are
        // asserted.
        handle.getAdMobRewardedAd().show(activity, reward -> app.add("rewarded"));
        MaxHookTest.await(() -> !heard.isEmpty(), showAdActivity(activity));
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(handle, AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void rewardedInterstitialCallingABlockedDomainIsBlocked() {
        AdServer.serve("admob-ri", new AdServer.Creative(ADMOB_ADAPTER, null, "c-ri", BLOCKED));
        AHAdmobRewardedInterstitialAd handle = new AHAdmobRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback hook = AppHarbr.addRewardedAd(AdSdk.ADMOB, handle, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) { app.add("loaded"); }
        }, ahListener);
        RewardedInterstitialAd.load(activity, "admob-ri", new AdRequest.Builder().build(), hook);
        await(() -> !app.isEmpty());
        handle.getRewardedInterstitialAd().show(activity, reward -> app.add("rewarded"));
        MaxHookTest.await(() -> !heard.isEmpty(), showAdActivity(activity));
        assertEquals(List.of("blocked REWARDED_INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        // The state lookup uses AdFormat.REWARDED for the rewarded interstitial handle too, while
        // heard reports REWARDED_INTERSTITIAL.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(handle, AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        AdServer.serve("admob-banner", new AdServer.Creative(ADMOB_ADAPTER, null, "c-banner", BLOCKED));
        AdView adView = new AdView(activity);
        adView.setAdUnitId("admob-banner");
        adView.setAdSize(AdSize.BANNER);
        // The AdView is made the content view before loading; its first child is read later as the
        // creative's WebView.
        activity.setContentView(adView);
        // The hook takes the app's listener from the view and puts its own in its place.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { app.add("loaded"); }
        });
        // The view's own listener is passed back in, so the app's onAdLoaded still fires and app
        // ends with loaded.
        AppHarbr.addBannerView(AdSdk.ADMOB, adView, adView.getAdListener(), ahListener);
        adView.loadAd(new AdRequest.Builder().build());
        // The banner's WebView is the AdView's first child.
        MaxHookTest.await(() -> !heard.isEmpty(), (WebView) adView.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(adView, AdFormat.BANNER).getAdStateResult());
        assertEquals(List.of("loaded"), app);
    }

    @Test
    public void nativeAdResultFollowsItsContent() throws Exception {
        // The three assets differ only in the icon's host, and that alone gives BLOCKED, REPORTED
        // and VERIFIED in turn.
        assertEquals(AdStateResult.BLOCKED, nativeResult("{\"headline\": \"Play\", \"icon\": \"https://cdn.bad-ads.example/icon.png\"}"));
        assertEquals(AdStateResult.REPORTED, nativeResult("{\"headline\": \"Play\", \"icon\": \"https://country.example/icon.png\"}"));
        assertEquals(AdStateResult.VERIFIED, nativeResult("{\"headline\": \"Play\", \"icon\": \"https://cdn.clean.example/icon.png\"}"));
        // Only the BLOCKED ad reaches ahListener; the REPORTED and VERIFIED ones leave heard with
        // a single entry.
        assertEquals(List.of("blocked NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    /** A native ad the AdMob loader delivers for the assets, checked by the native wrapper the builder picks for it. */
    private AdStateResult nativeResult(String assets) throws Exception {
        // Each call serves new assets under the same unit, so the calls must run one after
        // another.
        AdServer.serve("admob-native", new AdServer.Creative(ADMOB_ADAPTER, null, "c-native", assets));
        // Filled by the loader's callback, which may run on another thread than the test's.
        List<NativeAd> loaded = new CopyOnWriteArrayList<>();
        // forNativeAd adds each delivered ad; one is expected per load.
        new AdLoader.Builder(activity, "admob-native").forNativeAd(loaded::add).build().loadAd(new AdRequest.Builder().build());
        await(() -> !loaded.isEmpty());
        // The loaded NativeAd goes into MediationParams with null third; the resolved wrapper's
        // getAdResult gives the state.
        return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.ADMOB, loaded.get(0), null, ahListener)).getAdResult().getAdStateResult();
    }

    /** Starts the SDK's AdActivity the app asked for, as Android would, and gives back the creative's WebView in it. */
    static WebView showAdActivity(Activity activity) {
        // getNextStartedActivity takes the intent off the activity's queue, so each show's intent
        // is used once.
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The creative's WebView is the first child of the content frame.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * No WebView to drive while waiting for a load, so null is passed where the hook tests pass
     * the page.
     */
    private static void await(BooleanSupplier condition) {
        MaxHookTest.await(condition, null);
    }
}
