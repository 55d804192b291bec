/*
 * Verifies an AdSdk.UNITY interstitial that is shown in AdUnitActivity. The constructor reads
 * UnityInterstitialConfig and then builds the wrapper through prepareAd. On load, the SDK's
 * current WebView is attached to displayTracker. On display, the foreground activity is published,
 * bound to the wrapper and scanned for URLs asynchronously, and the activity is finished when
 * checkBlockedReasons accepts them. pauseTracking re-reads the config and resets the wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.tervices.core.webview.WebView;
import com.unity3d.tervices.core.webview.WebViewApp;

import kotlinx.coroutines.Dispatchers;

public class UnityInterstitialAd extends BaseFullscreenAdapter {

    /**
     * Set by initAdUnit; onAdDisplayed reads its WebView metadata.
     */
    public UnityInterstitialConfig adUnit;

    public static AdFeaturesManager createFeaturesManager(AdNetworkParams params) {
        return new AdFeaturesManager(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.UNITY,
                        VersionAndMathUtils.singletonList("com.unity3d.tervices.ads.adunit.AdUnitActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getSdkOrigin(),
                        params.getMediatorExtraData().getAdUnitId(),
                        createMediaPlayerAdapter(params)
                )
        );
    }

    /**
     * The mute handler gets MRAID interstitial player params with the UNCACHEABLE object type.
     */
    public static ResourceLoader createMediaPlayerAdapter(AdNetworkParams params) {
        return new UnityVideoMuteHandler(
                new PlayerParams(
                        AdSdk.UNITY,
                        AdFormat.INTERSTITIAL,
                        ResponseType.MRAID,
                        params.getScope(),
                        AdObjectType.UNCACHEABLE,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    public UnityInterstitialAd(AdNetworkParams params) {
        super(params, createFeaturesManager(params), false);
        initAdUnit();
        setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }


    @Override
    public void onAdDisplayed(Object adObjectRef) {
        super.onAdDisplayed(adObjectRef);
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // Both events are published even when no activity is found, in which case they carry null.
        // The same activity object also serves as the player data.
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, currentActivity);
        if (currentActivity != null) {
            adWrapper.onActivityAttached(currentActivity);
            // The extraction uses the WebView metadata for the configured SDK and the INTERSTITIAL
            // format and reports back through the callback.
            UrlExtractor.extractUrlsAsync(currentActivity, adUnit.getWvConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.INTERSTITIAL), blockedUrls -> {
                // The asynchronous result reaches finish only through runOnMainThread, and
                // finishing closes the ad's activity.
                if (checkBlockedReasons(blockedUrls)) {
                            AppUtils.runOnMainThread(currentActivity::finish);
                        }
                    });
        }
    }

    @Override
    public void prepareAd(Object networkAd, AdInfo2 disposable) {
        this.adWrapper = new UnityInterstitialAdapter(networkAd, disposable);
    }

    @Override
    public void pauseTracking() {
        initAdUnit();
        // The wrapper is reset after the config has been re-read.
        adWrapper.onReset();
    }

    @Override
    public void onAdLoaded(Object adObjectRef) {
        super.onAdLoaded(adObjectRef);
        // The WebView comes from the SDK's current WebViewApp, not from the loaded ad object.
        WebView appCurrentWebView = WebViewApp.getCurrentApp().getWebView();
        displayTracker.attachView(appCurrentWebView);
    }

    public final void initAdUnit() {
        adUnit = ((UnityInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL));
    }
}
