/*
 * Connects a rewarded VAST ad to the verification pipeline. The constructor builds a features
 * manager from the fullscreen activity names and a playback loader. It then stores a VAST data
 * loader, fetches the rewarded config and binds the already-loaded ad. On display it finds the
 * hosting activity, either directly or through an asynchronous cached search of the ad object.
 * From that activity it publishes the player view and queues a webview script. The rewardedAdapter
 * field is shared by the display and stop paths.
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
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class AppLovinRewardedAd2 extends AdBaseController {

    /**
     * Supplies the player view package keys, the webview and activity search metadata, and the
     * details handed to the loader on stop.
     */
    public AppLovinRewardedConfig rewardedAdapter;
    public final AdSdkRewardedLoader vastDataProvider;

    public AppLovinRewardedAd2(AdNetworkParams adNetworkParams) {
        // createNetworkController is static because it runs inside the super call, before any
        // instance field is assigned.
        super(adNetworkParams, createNetworkController(adNetworkParams));
        vastDataProvider = new AdSdkRewardedLoader(adNetworkParams.getMediatorExtraData().getSdkOrigin());
        // Runs before bindAndStart so rewardedAdapter is set before the ad is bound.
        loadRewardedAdapter();
        bindAndStart(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeaturesManager createNetworkController(AdNetworkParams adNetworkParams) {
        return new AdFeaturesManager(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivityNames(),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(),
                        createPlayerAdapter(adNetworkParams)
                )
        );
    }

    /**
     * Builds a new mutable list on every call, so no caller can alter a shared copy. onAdDisplayed
     * also uses it to check whether an ad activity is present.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> activitiesList = new ArrayList<>();
        activitiesList.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        activitiesList.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        return activitiesList;
    }

    /**
     * The object type is reused as the player tag through toString. The response type is always
     * VAST.
     */
    public static PlayerParams createPlayerParams(AdNetworkParams adNetworkParams, AdObjectType adObjectType) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                ResponseType.VAST,
                adNetworkParams.getScope(),
                adObjectType,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                adObjectType.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    public static ResourceLoader createPlayerAdapter(AdNetworkParams adNetworkParams) {
        AdWaterfallHelper adWaterfallHelper = AdWaterfallHelper.INSTANCE;
        // A supported SDK version gets the audio-track loader. Any other version falls back to the
        // media-player adapter, and each is tagged with its own object type.
        if (adWaterfallHelper.isVersionSupported(AppLovinAdNetwork.Companion.sdkVersion())) {
            return new AudioTrackMuter(createPlayerParams(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK));
        }
        return new VideoPlayerAdapter(createPlayerParams(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER));
    }

    /**
     * The activity event is published before the null check, so listeners receive it even when no
     * activity was found.
     */
    public final void onActivityDisplayed(Activity activity) {
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) {
            return;
        }
        // Only AppLovinFullscreenActivity instances, including subclasses, are attached to the
        // wrapper. The player search and webview script still run for any non-null activity.
        if (activity instanceof AppLovinFullscreenActivity) {
            adWrapper.onActivityAttached(activity);
        }
        // If no view matches the configured package keys, the data-ready event is simply skipped.
        View playerView = ViewFinder.findViewByPackageName(activity,
                rewardedAdapter.getPlayerConfig(ResponseType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
        // Adding the script to the disposables ties its lifetime to this controller.
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.APPLOVIN_REWARDED_VAST_WEBVIEW,
                        activity,
                        rewardedAdapter.getWvConfig().getVastMD(),
                        verificationSession,
                        AppLovinRewardedAd2.class,
                        "onAdDisplayed",
                        null
                )
        );
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, adObject);
        // Stops after the display event if neither fullscreen activity is present.
        if (!containsAdActivity(getFullscreenActivityNames())) {
            return;
        }
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // When reflection yields no current activity, the activity is searched for asynchronously
        // inside the ad object, and onActivityDisplayed receives the result.
        if (currentActivity == null) {
            DeepSearch.findCachedAsync(AdObjectType.APPLOVIN_REWARDED_VAST_ACTIVITY, Activity.class, adObject, rewardedAdapter.getAcConfig().getVastMD(), this::onActivityDisplayed);
        } else {
            onActivityDisplayed(currentActivity);
        }
    }

    @Override
    public void bindAdView(Object ad, AdInfo2 adData) {
        // Each bind replaces adWrapper. A null ad holder makes requireNonNull throw
        // NullPointerException.
        adWrapper = new AppLovinRewardedWrapper(
                ad,
                adData,
                AdFormatClass.REWARDED_AD_VAST,
                (AppLovinAdParser) Objects.requireNonNull(getAdNetworkParams().getAdHolder())
        );
    }

    @Override
    public void pauseTracking() {
        adWrapper.onReset();
    }

    @Override
    public void onStop2() {
        // On stop, the config details and mediator extra data are passed to the VAST loader.
        vastDataProvider.loadByNetwork(rewardedAdapter.getDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void loadRewardedAdapter() {
        // The cast throws ClassCastException if the adapter registered for this network and format
        // is of another type.
        rewardedAdapter = (AppLovinRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }
}
