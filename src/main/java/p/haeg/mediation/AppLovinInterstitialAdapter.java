/*
 * Verifies an interstitial shown in one of two listed fullscreen activity classes. The constructor
 * builds the feature manager and the JSON audio-track player config for the APPLOVIN interstitial,
 * loads adapterConfig, and then starts the ad. On display, onAdDisplayed publishes events and
 * obtains the activity either immediately or through a poller. handleAdDisplayed then attaches the
 * activity to the ad wrapper, publishes activity and player-view events, and injects a tracking
 * WebView script for each stage. adWrapper, which handleAdDisplayed and parseAdJson use, is built
 * by prepareAd.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class AppLovinInterstitialAdapter extends AdVerificationBase {

    public InterstitialConfig adapterConfig;
    /**
     * Its cleanUp runs from onStop2 with this adapter's network details and mediator data.
     */
    public final InterstitialCacheCleaner visibilityTracker;

    public AppLovinInterstitialAdapter(AdNetworkParams params) {
        super(params, createConfig(params));
        visibilityTracker = new InterstitialCacheCleaner(params.getMediatorExtraData().getSdkOrigin());
        // Assigns adapterConfig, which trackEvent, handleAdDisplayed, waitForActivity and onStop2
        // all dereference; it stays null until this call runs.
        initAdapterConfig();
        startAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static AdFeaturesManager createConfig(AdNetworkParams params) {
        return new AdFeaturesManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.APPLOVIN,
                getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getSdkOrigin(),
                params.getMediatorExtraData().getAdUnitId(),
                createPlayerConfig(params))
        );
    }

    public static ResourceLoader createPlayerConfig(AdNetworkParams params) {
        return new AudioTrackMuter(new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                ResponseType.JSON,
                params.getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
        ));
    }

    /**
     * The same two names are given to the feature manager and checked by onAdDisplayed before it
     * looks for the current activity.
     */
    public static List<String> getActivityClassNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        list.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        return list;
    }

    @Override
    public Object extractAdData(Object dataObject, String type) {
        // Only records the load stage through a tracking script; the data object is returned
        // unchanged.
        trackEvent(dataObject, "onAdLoadedExcludeData");
        return dataObject;
    }

    public final void handleAdDisplayed(Activity activity, Object dataObject) {
        if (activity != null) {
            // An activity of any other class skips the wrapper attach but still gets the events
            // and tracking below.
            if (activity instanceof AppLovinFullscreenActivity) {
                adWrapper.onActivityAttached(activity);
            }
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            trackEvent(activity, "onAdDisplayed");
            // Looks up the player view by the package keys from the JSON player config;
            // ON_AD_PLAYER_DATA_READY is published only when such a view is found.
            View resourceView = ViewFinder.findViewByPackageName(activity, adapterConfig.getPlayerConfig(ResponseType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (resourceView != null) {
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, resourceView);
            }
            // The display stage is tracked twice: once against the activity and once against the
            // ad's data object.
            trackEvent(dataObject, "onAdDisplayed");
        }
    }


    @Override
    public void onAdDisplayed(Object dataObject) {
        // The consumed check and ON_AD_DISPLAYED go out before the activity check, so they happen
        // even when the ad is not in one of the listed activities.
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObjectRef());
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, dataObject);
        // Stops here unless containsAdActivity finds one of the listed activity classes.
        if (!containsAdActivity(getActivityClassNames())) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        if (activity != null) {
            handleAdDisplayed(activity, dataObject);
        } else {
            // When no current activity is available yet, the activity is polled for instead.
            waitForActivity(dataObject);
        }
    }

    @Override
    public void prepareAd(Object dataObject, AdInfo2 adInfo) {
        AdHolder parser = getAdNetworkParams().getAdHolder();
        // Without an AdHolder no wrapper is built, so adWrapper keeps whatever value it already
        // had.
        if (parser == null) {
            return;
        }
        adWrapper = new AppLovinAdWrapper(dataObject, adInfo, AdFormatClass.INTERSTITIAL_AD_JSON, (AppLovinAdParser) parser);
    }
    public final void trackEvent(Object dataObject, String event) {
        // Each call injects a separate script for the named event and adds it to the disposables.
        getDisposables().add(new AdWebViewScript(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                dataObject,
                adapterConfig.getWvConfig().getJsonMD(),
                viewabilityTracker,
                AppLovinInterstitialAdapter.class,
                event,
                null
        ));
    }

    @Override
    public JSONObject parseAdJson(Object adCallbackObject) {
        // Yields null when the wrapper holds no ad callback; otherwise it returns the callback's
        // data as a JSONObject.
        return Optional.ofNullable(adWrapper.getAdCallback()).map(a -> (JSONObject) a.getData())
                .orElse(null);
    }

    @Override
    public Object extractAdObject(Object dataObject) {
        return null;
    }

    // Polls until the AppLovin fullscreen activity is in front, then handles the display
    public final void waitForActivity(Object dataObject) {
        // The initial delay, overall timeout and delay multiplier all come from the adapter's DPC
        // config.
        PollerConfig config = new PollerConfig(
                adapterConfig.getDpcConfig().getInitialDelayMS(),
                adapterConfig.getDpcConfig().getTimeoutMS(),
                adapterConfig.getDpcConfig().getDelayMultiplayer(),
                getAdNetworkParams().getScope(),
                "b3",
                "b3"
        );
        DynamicPoller.Companion.create(
                config,
                () -> {
                    Activity activity = ReflectionUtils.getCurrentActivity();
                    // Only an AppLovinFullscreenActivity is handed to the display handler below;
                    // any other current activity yields null.
                    if (activity instanceof AppLovinFullscreenActivity) {
                        return activity;
                    }
                    return null;
                },
                activity -> {
                    handleAdDisplayed(activity, dataObject);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void onStop2() {
        visibilityTracker.cleanUp(adapterConfig.getAdNetworkDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void initAdapterConfig() {
        adapterConfig = (InterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

}
