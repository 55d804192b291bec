/*
 * Verifies an AppLovin rewarded ad after it is shown. The constructor builds a features manager
 * that carries a player tracker and the two fullscreen activity class names, loads the AppLovin
 * rewarded config, and then starts the ad. When the ad is displayed, onAdDisplayed publishes
 * events and takes the current activity or polls for it. It then scans the activity's web view and
 * publishes any player view it finds. scanWebView, onAdActivityFound, pollForActivity and onStop2
 * all read adConfig, so loadConfig has to run before any of them.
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

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class AppLovinRewardedAdapter extends AdVerificationBase {

    public AppLovinRewardedConfig adConfig;
    public final AdSdkRewardedLoader adValidator;

    public AppLovinRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createController(adNetworkParams));
        adValidator = new AdSdkRewardedLoader(adNetworkParams.getMediatorExtraData().getSdkOrigin());
        // adConfig is assigned here, before startAd, because the display path and onStop2
        // dereference it and would throw on a null config.
        loadConfig();
        startAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    // Uses the audio track tracker when it is supported, else the media player one
    public static ResourceLoader createPlayerTracker(AdNetworkParams adNetworkParams) {
        return AdWaterfallHelper.INSTANCE.isVersionSupported(AppLovinAdNetwork.Companion.sdkVersion())
                ? new AudioTrackMuter(createTrackerParams(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK))
                : new VideoPlayerAdapter(createTrackerParams(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
    }

    public static PlayerParams createTrackerParams(AdNetworkParams adNetworkParams, AdObjectType key) {
        // The same key is passed twice, once as the enum and once as its toString name. Tracker
        // work is given the default dispatcher and the main dispatcher.
        return new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, ResponseType.JSON, adNetworkParams.getScope(), key,
                Dispatchers.getDefault(), Dispatchers.getMain(), key.toString(), PlayerConfigOwner.AD, null);
    }

    public static AdFeaturesManager createController(AdNetworkParams adNetworkParams) {
        return new AdFeaturesManager(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(),
                AdSdk.APPLOVIN, getActivityClassNames(), AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(), adNetworkParams.getMediatorExtraData().getDefaultId(),
                createPlayerTracker(adNetworkParams)));
    }

    public static List<String> getActivityClassNames() {
        // A new list is built on each call, so a caller that changes it does not affect other
        // callers. The same two names feed both the features manager and the containsAdActivity
        // check in onAdDisplayed.
        ArrayList<String> activityClassNames = new ArrayList<>();
        activityClassNames.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        activityClassNames.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        return activityClassNames;
    }

    @Override
    public Object extractAdData(Object ad, String key) {
        // The key is ignored and the ad object is returned unchanged.
        return ad;
    }

    @Override
    public void onAdDisplayed(Object ad) {
        // The consumption notice and ON_AD_DISPLAYED go out before the activity check, so they are
        // published even when no listed activity is present.
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObjectRef());
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, ad);
        if (!containsAdActivity(getActivityClassNames())) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        // Only the plain fullscreen activity is passed to the wrapper, but any non-null activity,
        // including the themed one, still reaches onAdActivityFound.
        if (activity instanceof AppLovinFullscreenActivity) {
            adWrapper.onActivityAttached(activity);
        }
        if (activity != null) {
            onAdActivityFound(activity);
        } else {
            // No activity is current yet, so the poller keeps asking for one with the timing taken
            // from adConfig.
            pollForActivity();
        }
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        AdHolder adDataHolder = getAdNetworkParams().getAdHolder();
        // Without an ad holder, adWrapper keeps its previous value. When a holder exists, the cast
        // below requires it to be an AppLovinAdParser.
        if (adDataHolder == null) {
            return;
        }
        adWrapper = new AppLovinRewardedWrapper(ad, adData, AdFormatClass.REWARDED_AD_JSON, (AppLovinAdParser) adDataHolder);
    }

    public final void onAdActivityFound(Activity activity) {
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        scanWebView(activity);
        // The lookup uses the package keys from the JSON player config. ON_AD_PLAYER_DATA_READY is
        // published only when a matching view is found.
        View playerView = ViewFinder.findViewByPackageName(activity,
                adConfig.getPlayerConfig(ResponseType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    @Override
    public JSONObject parseAdJson(Object ad) {
        // The ad argument is not used; the JSON comes from the wrapper's callback holder. The
        // result is null when the holder or its data is null, and otherwise the data is cast to
        // JSONObject.
        AdHolder adDataHolder = adWrapper.getAdCallback();
        JSONObject json = null;
        if (adDataHolder == null) {
            return null;
        }
        Object data = adDataHolder.getData();
        return data != null ? (JSONObject) data : json;
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    public final void scanWebView(Object activity) {
        // The web view script is registered in the disposables. It is given the viewability
        // tracker and this class with the method name onAdDisplayed.
        getDisposables().add(new AdWebViewScript(getAdNetworkParams().getScope(), AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW,
                activity, adConfig.getWvConfig().getJsonMD(), viewabilityTracker, AppLovinRewardedAdapter.class,
                "onAdDisplayed", null));
    }

    @Override
    public void onStop2() {
        // Reloads through adValidator, using the config details and the mediator extra data.
        adValidator.loadByNetwork(adConfig.getDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    // Retries until the ad activity is shown
    public final void pollForActivity() {
        // The initial delay, timeout and delay multiplier all come from the dpc config. Each
        // attempt calls getCurrentActivity, and the callback ignores null results.
        DynamicPoller.Companion.create(new PollerConfig(adConfig.getDpcConfig().getInitialDelayMS(),
                adConfig.getDpcConfig().getTimeoutMS(), adConfig.getDpcConfig().getDelayMultiplayer(),
                getAdNetworkParams().getScope(), Dispatchers.getMain(), Dispatchers.getDefault(), "o3", "o3"),
                ReflectionUtils::getCurrentActivity, activity -> {
                    if (activity != null) {
                        onAdActivityFound(activity);
                    }
                    return Unit.INSTANCE;
                });
    }

    public final void loadConfig() {
        // The cast requires the registry entry for APPLOVIN/REWARDED to be an
        // AppLovinRewardedConfig.
        adConfig = (AppLovinRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }
}
