/*
 * Verifies an AdSdk.VUNGLE interstitial that is shown in VungleActivity. The constructor reads
 * InterstitialJsonParams, and prepareAd builds a VungleAdWrapper from the params' AdHolder. On
 * load, the ad is reported as not verified until display. On display, the ad's activity is
 * published and bound to the wrapper, and its WebView is attached to displayTracker at once or, if
 * it is not there yet, when a poller finds it.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class VungleInterstitialAd extends BaseFullscreenAdapter {
    /**
     * Set by initAdUnit; onAdDisplayed reads its dynamic WebView poller settings.
     */
    public InterstitialJsonParams adUnit;

    public VungleInterstitialAd(AdNetworkParams params) {
        super(
                params,
                new AdFeaturesManager(new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.VUNGLE,
                        VersionAndMathUtils.singletonList("com.wungle.ads.internal.ui.VungleActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getSdkOrigin(),
                        params.getMediatorExtraData().getAdUnitId(),
                        null
                )),
                false
        );
        initAdUnit();
        setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdDisplayed(Object adObjectRef) {
        super.onAdDisplayed(adObjectRef);
        // If the VungleActivity class is absent at runtime, only the base display handling runs.
        if (!AppUtils.classExists("com.wungle.ads.internal.ui.VungleActivity")) {
            return;
        }
        try {
            // An Activity passed as the ad object is used directly; any other object falls back to
            // the foreground activity.
            Activity currentActivity = adObjectRef instanceof Activity ? (Activity) adObjectRef : ReflectionUtils.getCurrentActivity();
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            adWrapper.onActivityAttached(currentActivity);
            WebView currentWebView = WebViewFinder.findWebView(currentActivity);
            // When the WebView is not in the view tree yet, a poller repeats the search using the
            // config's initial delay, timeout and delay multiplier.
            if(currentWebView != null) {
                displayTracker.attachView(currentWebView);
            } else {
                RefDynamicPollerConfigAdNetworksDetails config = adUnit.getDynamicWvConfig();
                DynamicPoller.Companion.create(
                        new PollerConfig(
                                config.getInitialDelayMS(),
                                config.getTimeoutMS(),
                                config.getDelayMultiplayer(),
                                getAdNetworkParams().getScope(),
                                "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                                "VungleInterstitialMraidAdNetwork"
                        ),
                        () -> WebViewFinder.findWebView(currentActivity),
                        webView -> {
                            displayTracker.attachView(webView);
                            return Unit.INSTANCE;
                        }
                );
            }
        } catch(Exception e) {
            // Any exception from the lookups or from starting the poller is logged, and display
            // handling stops there.
            SdkLogger.logException(e);
        }

    }

    @Override
    public void prepareAd(Object networkAd, AdInfo2 disposable) {
        // The holder must be a VungleMetaDataExtractor, or the cast throws ClassCastException.
        adWrapper = new VungleAdWrapper(networkAd, disposable, AdFormat.INTERSTITIAL, (VungleMetaDataExtractor) getAdNetworkParams().getAdHolder());
    }

    @Override
    public void pauseTracking() {
        // Re-reads the config so that later displays use the current poller settings.
        initAdUnit();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object adObjRef) {
        super.onAdLoaded(adObjRef);
        // The ad is reported as not verified at load, and its validation is left to display.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                AdFormat.INTERSTITIAL,
                AdSdk.VUNGLE,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge()
        );
    }

    public final void initAdUnit() {
        // The cast requires the adapter registered for VUNGLE and INTERSTITIAL to be an
        // InterstitialJsonParams.
        adUnit = (InterstitialJsonParams) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }
}
