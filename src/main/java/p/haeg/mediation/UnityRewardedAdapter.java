/*
 * Verifies Unity rewarded ads in two stages: on load it hands the current Unity web app's web view
 * to displayTracker, and on display it publishes the shown activity, gives it to the wrapper and
 * scans its URLs in the background. When checkBlockedReasons accepts the scan's result, the
 * activity is finished. The rewarded config is fetched from AdapterManager in the constructor and
 * read again on every display.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.tervices.core.webview.WebView;
import com.unity3d.tervices.core.webview.WebViewApp;

import kotlinx.coroutines.Dispatchers;

/**
 * Rewarded verifier for Unity, as the interstitial one (UnityInterstitialAd): the Unity web app's web view is tracked
 * on load, and on display the URLs of the shown activity are checked and the activity finished when one is blocked.
 */
public class UnityRewardedAdapter extends BaseFullscreenAdapter {

    public UnityRewardedConfig adUnit;

    public UnityRewardedAdapter(AdNetworkParams params) {
        super(params, new AdFeaturesManager(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.UNITY,
                        VersionAndMathUtils.singletonList("com.unity3d.tervices.ads.adunit.AdUnitActivity"),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getSdkOrigin(),
                        params.getMediatorExtraData().getAdUnitId(),
                        new UnityVideoMuteHandler(new PlayerParams(AdSdk.UNITY, AdFormat.REWARDED, ResponseType.MRAID,
                                params.getScope(), AdObjectType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(),
                                null, PlayerConfigOwner.AD, null))
                )
        ), false);
        // The cast throws if the adapter stored for Unity rewarded is not a UnityRewardedConfig.
        adUnit = (UnityRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
        setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdDisplayed(Object adObjectRef) {
        super.onAdDisplayed(adObjectRef);
        // Both events below are published even when no current activity is found, so their
        // listeners can receive null.
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, currentActivity);
        if (currentActivity != null) {
            adWrapper.onActivityAttached(currentActivity);
            // The web-view search settings are picked for the mediator that loaded the ad
            // (getConfiguredAdSdk), so one Unity ad under different mediators can be scanned with
            // different settings.
            UrlExtractor.extractUrlsAsync(currentActivity, adUnit.getWvConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.REWARDED), blockedUrls -> {
                if (checkBlockedReasons(blockedUrls)) {
                    // finish is posted to the main thread because this callback comes from the
                    // asynchronous extraction.
                    AppUtils.runOnMainThread(currentActivity::finish);
                }
            });
        }
    }

    @Override
    public void prepareAd(Object networkAd, AdInfo2 adInfo) {
        // Replaces adWrapper with a wrapper that holds the network ad only weakly; adInfo supplies
        // its ids and SDK origin.
        this.adWrapper = new UnityRewardedWrapper(networkAd, adInfo);
    }

    @Override
    public void onAdLoaded(Object adObjectRef) {
        super.onAdLoaded(adObjectRef);
        WebViewApp app = WebViewApp.getCurrentApp();
        // With no current Unity web app, or one without a web view, displayTracker gets no view
        // for this load.
        WebView webView = app != null ? app.getWebView() : null;
        if (webView != null) {
            displayTracker.attachView(webView);
        }
    }
}
