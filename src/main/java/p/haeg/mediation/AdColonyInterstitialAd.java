/*
 * Sets up ad-quality tracking for an AdColony interstitial. The constructor builds the feature
 * configuration, reads the AdColony interstitial adapter config and passes the loaded ad to
 * setupAd. On load it reports the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, so the
 * real check waits for display. On display it searches the ad object by reflection for the
 * AdColonyInterstitial, polls that object for its WebView, and then either attaches the WebView to
 * the display tracker or reports a reflection failure.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bdcolony.sdk.AdColonyInterstitial;

import kotlin.Unit;

public class AdColonyInterstitialAd extends BaseFullscreenAdapter {
    /**
     * AdColony interstitial config from AdapterManager. It supplies the reflection metadata used
     * in onAdDisplayed and prepareAd. It is assigned in the constructor after super returns, so it
     * is still null while the superclass constructor runs.
     */
    public AdConfigParser adapter;

    public AdColonyInterstitialAd(@NonNull AdNetworkParams adNetworkParams) {
        // buildConfig is static because it has to run inside the super(...) argument list, before
        // the instance exists.
        super(adNetworkParams, buildConfig(adNetworkParams), false);
        initAdapter();
        setupAd(adNetworkParams.getLoadedAd(),
                adNetworkParams.getMediatorExtraData(),
                null,
                null);
    }

    /**
     * Builds the feature parameters from the event bus, scope, SDK origin and ad unit id, with the
     * AdColony interstitial activity class name as a one-element list.
     */
    public static AdFeaturesManager buildConfig(AdNetworkParams adNetworkParams) {
        return new AdFeaturesManager(new FeaturesParams(adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.ADCOLONY,
                VersionAndMathUtils.singletonList("com.bdcolony.sdk.AdColonyInterstitialActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                null));
    }

    @Override
    public void onAdDisplayed(@NonNull Object adObjectRef) {
        super.onAdDisplayed(adObjectRef);
        // The activity is attached to the wrapper and published before the WebView search, so
        // listeners receive it even when that search fails.
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        adWrapper.onActivityAttached(currentActivity);
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        Object interstitialAdObjectRef = DeepSearch.findFirst(AdColonyInterstitial.class, adObjectRef,
                adapter.getObjConfig().getMd()
        );
        // If no AdColonyInterstitial is found with the configured metadata, no polling starts and
        // no failure is reported.
        if (interstitialAdObjectRef == null) {
            return;
        }
        // Taken before polling, so a failure report can carry the milliseconds between display and
        // the poller's final result.
        long adEventTimestamp = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails pollerConf = adapter.getDynamicPollerConfig();
        // Poll until the AdColony WebView can be found inside the interstitial object
        DynamicPoller.Companion.create(
                new PollerConfig(pollerConf.getInitialDelayMS(),
                        pollerConf.getTimeoutMS(),
                        pollerConf.getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        "k0",
                        "Adcolony Webview"),
                () -> (WebView) DeepSearch.findCached(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, interstitialAdObjectRef, adapter.getWvConfig().getMd()),
                value -> {
                    // A null result means no WebView was found, and the elapsed time is reported
                    // as a reflection failure for onAdDisplayed.
                    if (value == null) {
                        getDisposables().reportReflectionFailure(interstitialAdObjectRef, adapter.getWvConfig().getMd(), AdColonyInterstitialAd.class, "onAdDisplayed", System.currentTimeMillis() - adEventTimestamp);
                    } else {
                        displayTracker.attachView(value);
                    }
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void prepareAd(Object adObjectRef, AdInfo2 adInfo) {
        // The extractor is keyed by the AdColony interstitial creative-id object type and reads
        // its paths from the adapter config.
        DataExtractor callback = new DataExtractor(AdObjectType.ADCOLONY_INTERSTITIAL_CID, adapter);
        adWrapper = new AdColonyFullscreenWrapper(adObjectRef, adInfo, callback);
    }

    @Override
    public void pauseTracking() {
        // Pausing only resets the wrapper; the base class stops the verification session instead.
        adWrapper.onReset();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        // The base load handling runs first, and then the ad is marked not verified because
        // AdColony validation happens on display.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                AdFormat.INTERSTITIAL,
                AdSdk.ADCOLONY,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge());
    }

    public final void initAdapter() {
        this.adapter = (AdConfigParser) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }
}
