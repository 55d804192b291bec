/*
 * Verifies an IronSource-style interstitial shown in a ControllerActivity by checking the URLs
 * extracted from its web view. The constructor gives the base class the activity class name, no
 * player tracker and a privacy check turned off, loads the config, and then sets up the ad
 * wrapper. On display, the web view is looked up directly in the activity's decor view or, failing
 * that, searched for asynchronously. The activity is finished when the extracted URLs are blocked.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jronsource.sdk.controller.ControllerActivity;

public class IronSourceInterstitialAdapter extends BaseFullscreenAdapter {
    public IronSourceInterstitialConfig adConfig;

    public IronSourceInterstitialAdapter(AdNetworkParams fullscreenAdNetworkParams) {
        super(fullscreenAdNetworkParams, new AdFeaturesManager(
                new FeaturesParams(fullscreenAdNetworkParams.getEventBus(),
                        fullscreenAdNetworkParams.getScope(),
                        AdSdk.IRONSOURCE,
                        VersionAndMathUtils.singletonList("com.jronsource.sdk.controller.ControllerActivity"),
                        AdFormat.INTERSTITIAL, fullscreenAdNetworkParams.getMediatorExtraData().getSdkOrigin(), fullscreenAdNetworkParams.getMediatorExtraData().getDefaultId(),
                        null)), false);
        // adConfig must be loaded before setupAd, because prepareAd passes it to the wrapper.
        loadConfig();
        // The renderer and the registry are both passed as null.
        setupAd(fullscreenAdNetworkParams.getAdView(),
                fullscreenAdNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 mediatorExtraData) {
        adWrapper = new IronSourceInterstitialWrapper(ad, mediatorExtraData, adConfig);
    }

    @Override
    public void pauseTracking() {
        // Overriding without calling super replaces the base's session reload, so a pause here
        // only refreshes adConfig.
        loadConfig();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdDisplayed(Object adRef) {
        super.onAdDisplayed(adRef);
        // Returning early when the class is absent keeps the ControllerActivity references below
        // from running.
        if (!AppUtils.classExists("com.jronsource.sdk.controller.ControllerActivity")) {
            return;
        }

        Object currentActivity = ReflectionUtils.getCurrentActivity();
        ControllerActivity controllerActivity = currentActivity instanceof ControllerActivity
                ? (ControllerActivity) currentActivity : null;
        // ON_AD_ACTIVITY_DISPLAYED is published even when it carries null because the current
        // activity is some other class.
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, controllerActivity);
        if (controllerActivity == null) {
            return;
        }

        adWrapper.onActivityAttached(controllerActivity);
        // The synchronous lookup in the root view comes first; the cached async search is the
        // fallback.
        WebView webView = WebViewFinder.findWebViewIn(controllerActivity.getWindow().getDecorView().getRootView());
        if (webView != null) {
            checkWebViewContent(webView, controllerActivity);
        } else {
            findWebViewAsync(controllerActivity);
        }
    }


    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Reported as not verified with AD_VALIDATED_ON_DISPLAY, since the content is only checked
        // after display.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                AdFormat.INTERSTITIAL, AdSdk.IRONSOURCE,
                getAdNetworkParams().getMediatorExtraData().getDefaultId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    // Closes the ad activity when the extracted content of its web view is blocked
    public final void checkWebViewContent(WebView webView, final ControllerActivity controllerActivity){
        // The web view is attached to the tracker before URL extraction starts.
        displayTracker.attachView(webView);
        UrlExtractor.extractUrlsAsyncDefault(controllerActivity,
                urls -> {
                    // A null URL result is ignored. A blocked result finishes the activity on the
                    // main thread.
                    if (urls == null) return;
                    if (checkBlockedReasons(urls)) {
                        AppUtils.runOnMainThread(controllerActivity::finish);
                    }
                });
    }

    public final void loadConfig(){
        adConfig = (IronSourceInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    public final void findWebViewAsync(final ControllerActivity controllerActivity){
        // The search key comes from the web view details for the wrapper's configured SDK and the
        // interstitial format. A found web view goes through the same content check.
        DeepSearch.findCachedAsync(AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class,
                controllerActivity, adConfig.getWebViewDetails().getActualMd(
                        adWrapper.getConfiguredAdSdk(), AdFormat.INTERSTITIAL
                ),
                (ad) ->
                        checkWebViewContent(ad, controllerActivity)
        );
    }

}
