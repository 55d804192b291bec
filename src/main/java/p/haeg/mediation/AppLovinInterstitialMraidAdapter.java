/*
 * Verifies an AdSdk.APPLOVIN interstitial in MRAID form. The constructor registers three activity
 * class names and an audio-track player setup with the features manager, reads the interstitial
 * config, and calls setupAd. On load it takes URLs from the ad holder's data as webViewKeys and
 * reports the ad as not verified, with a reason that points to display. On display it finds the
 * ad's WebView, tracks it and checks it against those keys. It then polls for the fullscreen
 * activity to find its player view and, if no WebView was found, a WebView in the activity's
 * window.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.adview.AppLovinFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/**
 * Adapter for an interstitial shown by the "lanlevio" library. After display it finds the ad's web
 * view and, once that library's fullscreen activity is on top, its player view.
 */
public class AppLovinInterstitialMraidAdapter extends BaseFullscreenAdapter {

    public InterstitialConfig adConfig;
    public Set<String> webViewKeys;
    public final InterstitialCacheCleaner viewabilityTracker;

    public AppLovinInterstitialMraidAdapter(AdNetworkParams mediationParams) {
        // The last argument is true only when the params carry a mediation event.
        super(mediationParams, buildParams(mediationParams), mediationParams.getMediationEvent() != null);
        this.viewabilityTracker = new InterstitialCacheCleaner(
                mediationParams.getMediatorExtraData().getSdkOrigin()
        );

        // adConfig must be set here because onAdDisplayed, onStop2 and onAdLoaded all dereference
        // it.
        loadConfig();
        setupAd(mediationParams.getLoadedAd(), mediationParams.getMediatorExtraData(), null, new FileUrlDataEnricher());
    }

    public static AdFeaturesManager buildParams(AdNetworkParams mediationParams) {
        return new AdFeaturesManager(new FeaturesParams(
                mediationParams.getEventBus(),
                mediationParams.getScope(),
                AdSdk.APPLOVIN,
                getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                mediationParams.getMediatorExtraData().getSdkOrigin(),
                mediationParams.getMediatorExtraData().getAdUnitId(),
                buildPlayerParams(mediationParams)));
    }

    /**
     * Builds the MRAID player setup wrapped in AudioTrackMuter. The audio-track object type is
     * passed twice: once as the enum and once as its string form.
     */
    public static ResourceLoader buildPlayerParams(AdNetworkParams mediationParams) {
        return new AudioTrackMuter(new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                ResponseType.MRAID,
                mediationParams.getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
        ));
    }

    /**
     * Returns a new list on each call. The same three names feed both the features manager and the
     * containsAdActivity check on display.
     */
    public static List<String> getActivityClassNames() {
        List<String> classNames = new ArrayList<>();
        classNames.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        classNames.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        classNames.add("com.lanlevio.sdk.AppLovinWebViewActivity");
        return classNames;
    }

    @Override
    public void onAdDisplayed(Object fullscreenAdObject) {
        super.onAdDisplayed(fullscreenAdObject);
        // The search setting comes from the "wv" details for the configured SDK and the
        // interstitial format, and the result is cached under APPLOVIN_INTERSTITIAL_WEBVIEW.
        WebView fullScreenWebView = DeepSearch.findCached(
                AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW,
                WebView.class,
                fullscreenAdObject,
                adConfig.getWvConfig()
                        .getActualMd(adWrapper.getConfiguredAdSdk(),
                        AdFormat.INTERSTITIAL));

        if (fullScreenWebView != null) {
            displayTracker.attachView(fullScreenWebView);
            // webViewKeys is set in onAdLoaded. While it is null, the blocked-URL check is
            // skipped.
            if (webViewKeys != null) {
                checkBlockedWebView(new WeakReference<>(fullScreenWebView), webViewKeys);
            }
        }

        // Polling starts only when containsAdActivity accepts the listed class names. Otherwise
        // only the WebView found above is tracked.
        if (!containsAdActivity(getActivityClassNames())) return;

        // Poll until the AppLovin fullscreen activity is on top, then inspect its views
        DynamicPoller.Companion.create(
                new PollerConfig(
                        adConfig.getDpcConfig().getInitialDelayMS(),
                        adConfig.getDpcConfig().getTimeoutMS(),
                        adConfig.getDpcConfig().getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        "d3",
                        "AppLovinFullscreenActivity"
                ),
                () -> {
                    // The poll yields null until the current activity is an
                    // AppLovinFullscreenActivity. Its delay, timeout and multiplier come from the
                    // "dpc" config.
                    Activity act = ReflectionUtils.getCurrentActivity();
                    if (act instanceof AppLovinFullscreenActivity) {
                        return (AppLovinFullscreenActivity) act;
                    } else {
                        return null;
                    }
                },
                currentActivity -> {
                    // Nothing is done when the callback receives no activity.
                    if (currentActivity != null) {
                        // The player view classes are the package keys of the MRAID player config.
                        String[] playerClassNames = adConfig.getPlayerConfig(ResponseType.MRAID)
                                .getPlayerViewPackageKeys().toArray(new String[0]);
                        View fullScreenPlayerView = ViewFinder.findViewByPackageName(currentActivity, playerClassNames);

                        if (fullScreenPlayerView != null) {
                            // The player event is published only when a view matched. The activity
                            // is attached and published in either case.
                            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, fullScreenPlayerView);
                        }

                        adWrapper.onActivityAttached(currentActivity);
                        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);

                        // Fall back to the web view found in the activity's view hierarchy
                        if (fullScreenWebView == null) {
                            // This runs only when the earlier search found nothing, so at most one
                            // of the two WebView lookups attaches a view for this display.
                            WebView rootWebView = WebViewFinder.findWebViewIn(
                                    currentActivity.getWindow().getDecorView().getRootView());
                            displayTracker.attachView(rootWebView);
                            if (webViewKeys != null) {
                                checkBlockedWebView(new WeakReference<>(rootWebView), webViewKeys);
                            }
                        }
                    }
                    // The callback returns Unit because it implements a Kotlin function type from
                    // Java.
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void prepareAd(Object fullscreenAdObject, AdInfo2 adInfo) {
        // The holder is cast to AppLovinAdParser, so a holder of any other type throws
        // ClassCastException.
        AdHolder ad = getAdNetworkParams().getAdHolder();
        // Without an ad holder the adWrapper is left as it was.
        if (ad == null) return;
        adWrapper = new AppLovinAdWrapper(fullscreenAdObject, adInfo, null, ((AppLovinAdParser) ad));
    }

    @Override
    public void pauseTracking() {
        // Pausing only re-reads the config from AdapterManager, so later callbacks use the current
        // registry entry.
        loadConfig();
    }

    @Override
    public void onStop2() {
        // Passes the config's network details and the mediator data to the cleaner that was built
        // from the mediator's sdkOrigin.
        viewabilityTracker.cleanUp(
                adConfig.getAdNetworkDetails(),
                getAdNetworkParams().getMediatorExtraData()
        );
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
        adWrapper.onAdLoaded(o);
        AdHolder adHolder = adWrapper.getAdCallback();
        // URLs are extracted only when both the holder and its data exist, and the data is cast to
        // JSONObject. Otherwise extractUrls receives null.
        webViewKeys = AppUtils.extractUrls(adHolder == null || adHolder.getData() == null ? null : (JSONObject) adHolder.getData());
        // The not-verified report is sent at load with reason AD_VALIDATED_ON_DISPLAY, while the
        // WebView checks run in onAdDisplayed.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObjectRef(), AdFormat.INTERSTITIAL,
                AdSdk.APPLOVIN, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }


    public final void loadConfig() {
        adConfig = (InterstitialConfig) AdapterManager.getInstance()
                .getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        if (webViewKeys != null) {
            // The set is cleared in place, so any other holder of the same set also sees it empty.
            webViewKeys.clear();
        }
    }
}
