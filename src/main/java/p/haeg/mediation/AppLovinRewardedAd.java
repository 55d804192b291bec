/*
 * Tracks a rewarded ad of AdSdk.APPLOVIN from load to display. The constructor reads the rewarded
 * config, and prepareAd builds the wrapper from the params' AdHolder. On load, URLs taken from the
 * wrapper's callback data become blockedReasons, and the ad is reported as not verified until
 * display. On display, the ad's WebView is located, handed to displayTracker and checked against
 * blockedReasons, and a poller waits for the fullscreen activity before publishing player and
 * activity events. rewardedConfig is read by most of these steps and re-read by pauseTracking.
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

public class AppLovinRewardedAd extends BaseFullscreenAdapter {

    /**
     * Built from the mediator data's SDK origin; onStop2 loads through it using the config's
     * details.
     */
    public final AdSdkRewardedLoader rewardedLoader;
    /**
     * Static because the constructor calls it inside the super call, where no instance method may
     * run. It supplies the two fullscreen activity names and the player adapter picked by
     * createMediaPlayerAdapter.
     */
    public static AdFeaturesManager createFeaturesManager(AdNetworkParams params) {
        return new AdFeaturesManager(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        getDisplayActivityClassNames(),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getSdkOrigin(),
                        params.getMediatorExtraData().getAdUnitId(),
                        createMediaPlayerAdapter(params)
                )
        );
    }

    /**
     * objType is passed twice: once as the object type and once as its toString text.
     */
    public static PlayerParams createPlayerParams(AdNetworkParams params, AdObjectType objType) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                ResponseType.MRAID,
                params.getScope(),
                objType,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                objType.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }



    /**
     * When the SDK version from AppLovinAdNetwork.Companion passes isVersionSupported,
     * AudioTrackMuter is used with the AUDIO_TRACK object type. Otherwise VideoPlayerAdapter is
     * used with the MEDIA_PLAYER type.
     */
    public static ResourceLoader createMediaPlayerAdapter(AdNetworkParams params) {
        return (AdWaterfallHelper.INSTANCE.isVersionSupported(AppLovinAdNetwork.Companion.sdkVersion())) ?
                new AudioTrackMuter(createPlayerParams(params, AdObjectType.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new VideoPlayerAdapter(createPlayerParams(params, AdObjectType.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    /**
     * Used both by the features manager and by the containsAdActivity check in onAdDisplayed; each
     * call builds a fresh list.
     */
    public static List<String> getDisplayActivityClassNames() {
        List<String> result = new ArrayList<>();
        result.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        result.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        return result;
    }


    /**
     * Set by initConfig in the constructor and again in pauseTracking. onAdDisplayed and onStop2
     * read it, so it has to be set before either of them runs.
     */
    public AppLovinRewardedConfig rewardedConfig;
    /**
     * Null until onAdLoaded fills it from the wrapper's callback data, and WebView blocking checks
     * are skipped while it is null. releaseResources empties it.
     */
    public Set<String> blockedReasons;

    public AppLovinRewardedAd(AdNetworkParams params) {
        super(params, createFeaturesManager(params), false);
        this.rewardedLoader = new AdSdkRewardedLoader(params.getMediatorExtraData().getSdkOrigin());
        // rewardedConfig is loaded before setupAd, so it is present for anything setupAd starts.
        initConfig();
        setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }


    @Override
    public void onAdDisplayed(Object adObjectRef) {
        super.onAdDisplayed(adObjectRef);
        // The cached deep search looks for a WebView inside the displayed ad object. It is guided
        // by the WebView metadata that the rewarded config gives for the configured SDK and the
        // REWARDED format.
        WebView appLovinWebView = DeepSearch.findCached(
                AdObjectType.APPLOVIN_REWARDED_WEBVIEW,
                WebView.class,
                adObjectRef,
                rewardedConfig.getWvConfig().getActualMd(
                        adWrapper.getConfiguredAdSdk(),
                        AdFormat.REWARDED
                )
        );
        // A WebView found here is attached and checked at once. If none is found, the poller
        // callback below searches the activity instead.
        if (appLovinWebView != null) {
            displayTracker.attachView(appLovinWebView);
            if (blockedReasons != null) {
                checkBlockedWebView(new WeakReference<>(appLovinWebView), blockedReasons);
            }
        }
        // Polling starts only when one of the two fullscreen activities is present.
        if (!containsAdActivity(getDisplayActivityClassNames())) {
            return;
        }
        // The poller takes its initial delay, timeout and delay multiplier from the config's
        // dynamic poller settings and runs on the params' scope.
        DynamicPoller.Companion.create(
                new PollerConfig(
                        rewardedConfig.getDpcConfig().getInitialDelayMS(),
                        rewardedConfig.getDpcConfig().getTimeoutMS(),
                        rewardedConfig.getDpcConfig().getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        "q3",
                        "AppLovinFullscreenActivity"
                ),
                () -> {
                    // A foreground activity of any other class yields null.
                    Activity currentActivity = ReflectionUtils.getCurrentActivity();
                    AppLovinFullscreenActivity appLovinFullscreenActivity = null;
                    if (currentActivity instanceof AppLovinFullscreenActivity){
                        appLovinFullscreenActivity = (AppLovinFullscreenActivity) currentActivity;
                    }
                    return appLovinFullscreenActivity;
                },
                activity -> {
                    // The result is null-checked because the supplier yields null for other
                    // activity classes.
                    if (activity != null) {
                        // The player view keys come from the MRAID player config, and ViewFinder
                        // looks for a view matching them inside the activity.
                        String[] playerViewKeys = rewardedConfig.getPlayerConfig(ResponseType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]);
                        View playerData = ViewFinder.findViewByPackageName(activity, playerViewKeys);
                        if (playerData != null) {
                            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerData);
                        }
                        // The wrapper is bound to the activity whether or not a player view was
                        // found.
                        adWrapper.onActivityAttached(activity);
                        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
                        // The activity's view tree is searched only when the deep search found
                        // nothing; otherwise the same view would be attached a second time.
                        if (appLovinWebView == null) {
                            WebView webViewToCheck = WebViewFinder.findWebView(activity);
                            displayTracker.attachView(webViewToCheck);
                            if (blockedReasons != null) {
                                checkBlockedWebView(new WeakReference<>(webViewToCheck), blockedReasons);
                            }
                        }
                    }
                    // A Kotlin lambda that returns Unit must give back Unit.INSTANCE when written
                    // in Java.
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void prepareAd(Object networkAd, AdInfo2 disposable) {
        // With no AdHolder in the params, no wrapper is built and adWrapper keeps its earlier
        // value.
        AdHolder adHolder = getAdNetworkParams().getAdHolder();
        if (adHolder == null) {
            return;
        }
        // The holder must be an AppLovinAdParser, or the cast throws ClassCastException.
        this.adWrapper = new AppLovinRewardedWrapper(
                networkAd,
                disposable,
                null,
                (AppLovinAdParser) adHolder
        );
    }

    @Override
    public void pauseTracking() {
        // Re-reads the rewarded config from AdapterManager, so later display handling uses the
        // current settings.
        initConfig();
    }

    @Override
    public void onStop2() {
        rewardedLoader.loadByNetwork(rewardedConfig.getDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    @Override
    public void onAdLoaded(Object adObjectRef) {
        super.onAdLoaded(adObjectRef);
        adWrapper.onAdLoaded(adObjectRef);
        AdHolder adWrapperCallback = adWrapper.getAdCallback();
        // Null when the wrapper has no callback or the callback has no data. Otherwise the data is
        // cast to JSONObject, so it must be one.
        JSONObject adWrapperData = adWrapperCallback == null || adWrapperCallback.getData() == null ? null : (JSONObject) adWrapperCallback.getData();
        // These URLs are what checkBlockedWebView compares WebViews against during display.
        blockedReasons = AppUtils.extractUrls(adWrapperData);
        // Reports the ad through the events bridge as not verified at load time, giving
        // AD_VALIDATED_ON_DISPLAY as the reason.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                AdFormat.REWARDED,
                AdSdk.APPLOVIN,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge()
        );
    }

    public final void initConfig() {
        // The cast requires the adapter registered for APPLOVIN and REWARDED to be an
        // AppLovinRewardedConfig.
        rewardedConfig = (AppLovinRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void releaseResources() {
        // The base release runs first and the set is emptied afterwards. A null set is left alone.
        super.releaseResources();
        if (blockedReasons != null) {
            blockedReasons.clear();
        }
    }
}
