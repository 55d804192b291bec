/*
 * Verifies a Mintegral interstitial. The constructor fills the handler list, loads the
 * interstitial config from AdapterManager and then starts verification of the loaded ad. The
 * feature manager names the reward video activity class and carries an ExoPlayer tracker.
 * extractAdData subscribes the handlers and looks for the creative's web view to track its
 * viewability, and onAdDisplayed publishes display, player and activity events. On a force-close
 * request the close listener is searched for in the activity, and its onAdClose is called by
 * reflection with the signature chosen by the Mintegral version. releaseResources removes the
 * subscriptions before the base release.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;
import com.nbridge.msdk.reward.player.MBRewardVideoActivity;
import com.nbridge.msdk.videocommon.listener.InterVideoOutListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralInterstitialVerifier extends AdVerificationBase {

    /**
     * Set from AdapterManager by loadAdapterConfig. The cast there requires the adapter registered
     * for Mintegral interstitial to be this config type.
     */
    public MintegralInterstitialConfig adapterConfig;

    /**
     * Filled once by registerListeners, subscribed in extractAdData and unsubscribed in
     * releaseResources.
     */
    public final List<EventBusParams<?>> listeners = new ArrayList<>();

    public MintegralInterstitialVerifier(AdNetworkParams adNetworkParams) {
        // registerListeners and loadAdapterConfig run before startAd, so the handler list and
        // adapterConfig are filled before any verification step reads them.
        super(adNetworkParams, createAdParams(adNetworkParams));
        registerListeners();
        loadAdapterConfig();
        startAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeaturesManager createAdParams(AdNetworkParams bannerParams) {
        String reflectionClass = "com.nbridge.msdk.reward.player.MBRewardVideoActivity";
        // The reflection class list holds only the reward video activity name. The SDK origin and
        // ad unit id come from the mediator data, and the player tracker comes from
        // createPlayerParams.
        return new AdFeaturesManager(new FeaturesParams(
                bannerParams.getEventBus(),
                bannerParams.getScope(),
                AdSdk.MINTEGRAL,
                VersionAndMathUtils.singletonList(reflectionClass),
                AdFormat.INTERSTITIAL,
                bannerParams.getMediatorExtraData().getSdkOrigin(),
                bannerParams.getMediatorExtraData().getAdUnitId(),
                createPlayerParams(bannerParams)
        ));
    }

    public static ResourceLoader createPlayerParams(AdNetworkParams bannerParams) {
        // The player reads JSON responses and uses the default and main dispatchers. The
        // interstitial player object type is passed twice, as the type and as its string form, and
        // the config owner is the ad.
        PlayerParams params = new PlayerParams(
                AdSdk.MINTEGRAL,
                AdFormat.INTERSTITIAL,
                ResponseType.JSON,
                bannerParams.getScope(),
                AdObjectType.MINTEGRAL_INTERSTITIAL_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                AdObjectType.MINTEGRAL_INTERSTITIAL_PLAYER.toString(),
                PlayerConfigOwner.AD,
                null
        );
        return new ExoPlayerTracker(params);
    }

    @Override
    public Object extractAdData(Object loadedAd, String format) {
        // The force-close handlers registered in the constructor receive events only from this
        // point on.
        getEventListener().subscribeAll(listeners);
        // The search uses the "wv" settings and runs asynchronously, so the loaded ad is returned
        // unchanged without waiting. The callback gets null when no web view is found, and then
        // nothing is tracked.
        DeepSearch.findCachedAsync(
                AdObjectType.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW,
                WebView.class,
                loadedAd,
                adapterConfig.getWvConfig().getJsonMD(),
                (webview) -> {
                    if (webview != null) {
                        viewabilityTracker.attachView(webview);
                    }
                }
        );
        return loadedAd;
    }

    @Override
    public JSONObject parseAdJson(Object extractedData) {
        // The JSON comes from the wrapper's CampaignAdData holder. Null is returned when there is
        // no holder or its data is not set yet, and the data is expected to be a JSONObject.
        AdHolder<Object> adHolder = adWrapper.getAdCallback();
        return adHolder != null && adHolder.getData() != null ? (JSONObject) adHolder.getData() : null;
    }

    @Override
    public void onAdDisplayed(Object displayedObject) {
        // The display event is published before the class check, so it goes out even when the
        // reward video activity class is absent. The player and activity events do not go out in
        // that case.
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, displayedObject);
        if (!AppUtils.classExists("com.nbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        // Both events carry the current activity even when it is not the reward video activity;
        // only an activity of that type is handed to the wrapper.
        Activity activity = ReflectionUtils.getCurrentActivity();
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity instanceof MBRewardVideoActivity) {
            adWrapper.onActivityAttached(activity);
        }
    }


    @Override
    public void prepareAd(Object object, AdInfo2 adInfo) {
        this.adWrapper = new MintegralInterstitialWrapper(object, adInfo, adapterConfig);
    }

    @Override
    public Object extractAdObject(Object loadedAd) {
        // The ad object is taken from the mediator data; the loadedAd argument is ignored.
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    public final void loadAdapterConfig() {
        adapterConfig = (MintegralInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }


    public final void registerListeners() {
        // The exceeded-duration event becomes a published force close. The before-force-close
        // event tries to close the ad through Mintegral's own listener.
        listeners.add(new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onAdForceClosed));
        listeners.add(new EventBusParams<>(AdEvent.BEFORE_AD_FORCE_CLOSED, this::onBeforeAdForceClosed));
    }

    public final Unit onAdForceClosed(long l) {
        // The duration value passed in is ignored.
        getEventListener().publish(AdEvent.ON_AD_FORCE_CLOSED, true);
        return Unit.INSTANCE;
    }

    public final Unit onBeforeAdForceClosed(Activity activity) {
        Bundle extras = getAdNetworkParams().getMediatorExtraData().getBundle();
        // Without the mediator bundle there is no unit id to pass on, so nothing is done; the same
        // holds when no config was loaded.
        if (extras == null || adapterConfig == null) {
            return Unit.INSTANCE;
        }
        // Both Mintegral classes are checked before the code that names them runs, so an app
        // without them returns here.
        if (!AppUtils.classExists("com.nbridge.msdk.videocommon.listener.InterVideoOutListener")) {
            onMissingClass("com.nbridge.msdk.videocommon.listener.InterVideoOutListener");
            return Unit.INSTANCE;
        }
        if (!AppUtils.classExists("com.nbridge.msdk.out.MBridgeIds")) {
            onMissingClass("com.nbridge.msdk.out.MBridgeIds");
            return Unit.INSTANCE;
        }
        RefStringConfigAdNetworksDetails forceCloseConfig = adapterConfig.getCloseConfig();
        // The listener is searched for inside the activity with the "f_close" settings. The unit
        // id is read from the bundle under the key that the same config gives, and any exception
        // from the call is dropped.
        InterVideoOutListener listener = DeepSearch.findCached(
                AdObjectType.MINTEGRAL_INTERSTITIAL_FORCE_CLOSE_INTERFACE,
                InterVideoOutListener.class,
                activity,
                forceCloseConfig.getMd()
        );
        if (listener != null) {
            try {
                notifyAdClose(listener, extras.getString(forceCloseConfig.getKey()));
            } catch (Exception ignored) {
            }
        }
        return Unit.INSTANCE;
    }

    public final void invokeOnAdClose(InterVideoOutListener listener, String unitId) {
        try {
            // The newer signature is onAdClose(MBridgeIds, RewardInfo). The unit id is passed as
            // both MBridgeIds arguments with a null reward, and reflection failures are logged,
            // not thrown.
            listener.getClass().getMethod("onAdClose", MBridgeIds.class, RewardInfo.class)
                    .invoke(listener, new MBridgeIds(unitId, unitId), null);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    public final void invokeLegacyOnAdClose(InterVideoOutListener listener, String unitId) {
        try {
            // The older signature has a leading String, passed as an empty string, followed by the
            // same ids and null reward as the newer call.
            listener.getClass().getMethod("onAdClose", String.class, MBridgeIds.class, RewardInfo.class)
                    .invoke(listener, "", new MBridgeIds(unitId, unitId), null);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    public final void onMissingClass(String className) {
    }

    public final void notifyAdClose(InterVideoOutListener listener, String unitId) {
        // RewardInfo is checked here because both reflective lookups name it in their parameter
        // types.
        if (!AppUtils.classExists("com.nbridge.msdk.out.RewardInfo")) {
            onMissingClass("com.nbridge.msdk.out.RewardInfo");
            return;
        }
        // Versions above 16.5.91 use onAdClose(MBridgeIds, RewardInfo)
        if (VersionAndMathUtils.compareVersions(AdapterRegistry.INSTANCE.getVersion(AdSdk.MINTEGRAL), "16.5.91") > 0) {
            invokeOnAdClose(listener, unitId);
        } else {
            invokeLegacyOnAdClose(listener, unitId);
        }
    }

    @Override
    public void releaseResources() {
        // The subscriptions are removed before the base release, so the handlers are detached
        // before teardown.
        getEventListener().unsubscribeAll(listeners);
        super.releaseResources();
    }
}
