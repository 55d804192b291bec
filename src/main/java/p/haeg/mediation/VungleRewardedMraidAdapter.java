/*
 * Tracks a Vungle rewarded ad whose creative is a page shown in Vungle's activity. On display it
 * publishes that activity, passes it to the ad wrapper and attaches the display tracker to the
 * activity's WebView. If no WebView is found yet, a DynamicPoller repeats the search with the
 * delay, timeout and multiplier from the rewarded config. The config is read from AdapterManager
 * at construction and again on pauseTracking. On load the ad is reported as not verified, with the
 * reason that it is validated on display.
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

public class VungleRewardedMraidAdapter extends BaseFullscreenAdapter {

    public VungleRewardedConfig config;

    public VungleRewardedMraidAdapter(AdNetworkParams params) {
        // The features manager watches for Vungle's activity class, for rewarded ads from this
        // mediator and ad unit.
        super(
                params,
                new AdFeaturesManager(
                        new FeaturesParams(
                                params.getEventBus(), params.getScope(), AdSdk.VUNGLE, VersionAndMathUtils.singletonList("com.wungle.ads.internal.ui.VungleActivity"),
                                AdFormat.REWARDED, params.getMediatorExtraData().getSdkOrigin(),
                                params.getMediatorExtraData().getAdUnitId(), null
                        )
                ),
                false
        );
        loadConfig();
        setupAd(
                params.getLoadedAd(), params.getMediatorExtraData(), null, null
        );
    }

    @Override
    public void onAdDisplayed(Object adReference) {
        super.onAdDisplayed(adReference);
        // Without Vungle's activity class there is nothing to search, so only the base display
        // handling runs.
        if (!AppUtils.classExists("com.wungle.ads.internal.ui.VungleActivity")) {
            return;
        }
        try {
            Activity currentActivity;
            // Uses the displayed object when it is an Activity, and otherwise falls back to the
            // current activity found by reflection.
            if (adReference instanceof Activity) {
                currentActivity = (Activity) adReference;
            } else {
                currentActivity = ReflectionUtils.getCurrentActivity();
            }
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            adWrapper.onActivityAttached(currentActivity);

            // A WebView found now is attached at once; polling is started only when none is found.
            final WebView webView = WebViewFinder.findWebView(currentActivity);
            if (webView != null) {
                displayTracker.attachView(webView);
            } else {
                // Uses the config from the most recent loadConfig. The two strings are the
                // poller's preference key and its name.
                RefDynamicPollerConfigAdNetworksDetails config = this.config.getDynamicWvConfig();
                // Copied to a final local because the lambda needs an effectively final variable,
                // and currentActivity is assigned in two branches.
                final Activity finalCurrentActivity = currentActivity;
                DynamicPoller.Companion.create(
                        new PollerConfig(
                                config.getInitialDelayMS(),
                                config.getTimeoutMS(),
                                config.getDelayMultiplayer(),
                                getAdNetworkParams().getScope(),
                                "VungleRewardedMraidAdNetwork_dmp_pref_key",
                                "VungleRewardedMraidAdNetwork"
                        ),
                        () -> WebViewFinder.findWebView(finalCurrentActivity),
                        webView1 -> {
                            displayTracker.attachView(webView1);
                            return Unit.INSTANCE;
                        }
                );
            }

        } catch (Exception e) {
            // Any failure during the lookup is logged and swallowed, so the display goes on
            // without tracking.
            SdkLogger.logException(e);
        }

    }

    @Override
    public void prepareAd(Object adReference, AdInfo2 adInfo) {
        // The params' ad holder must be a VungleMetaDataExtractor, or this cast throws
        // ClassCastException.
        adWrapper = new VungleAdWrapper(adReference, adInfo, AdFormat.REWARDED, (VungleMetaDataExtractor) getAdNetworkParams().getAdHolder());
    }

    @Override
    public void pauseTracking() {
        // Reloads the config, so a later display uses the current poller settings.
        loadConfig();
    }

    public final void loadConfig() {
        // Throws if the stored adapter config is not a VungleRewardedConfig.
        config = (VungleRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // The verdict is always deferred to diagnosis.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object adReference) {
        super.onAdLoaded(adReference);
        // The reason AD_VALIDATED_ON_DISPLAY matches the WebView tracking that onAdDisplayed
        // starts.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED,
                AdSdk.VUNGLE,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge()
        );
    }

}
