/*
 * Connects a rewarded ad that carries JSON response data to the verification pipeline. The
 * constructor builds a features manager with a single impression activity name and a player
 * tracker chosen by ExoPlayer availability. It then loads the rewarded config and starts the ad.
 * Ad data is read from the ad holder rather than the ad object. On load, and when a display object
 * is requested, a webview script is queued using the JSON metadata. On display, player data is
 * published, taken from a SurfaceView when ExoPlayer is present.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostRewardedAd extends AdVerificationBase {

    public ChartboostRewardedConfig rewardedAdapter;

    public ChartboostRewardedAd(AdNetworkParams adNetworkParams) {
        // createNetworkController is static because it runs inside the super call, before any
        // field is set.
        super(adNetworkParams, createNetworkController(adNetworkParams));
        // Loaded before startAd so that the webview injection can read rewardedAdapter.
        loadRewardedAdapter();
        startAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * The response type is always JSON, and no player tag is given.
     */
    public static PlayerParams createPlayerParams(AdNetworkParams adNetworkParams) {
        return new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                ResponseType.JSON,
                adNetworkParams.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
    }

    public static AdFeaturesManager createNetworkController(AdNetworkParams adNetworkParams) {
        return new AdFeaturesManager(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        VersionAndMathUtils.singletonList("com.zalvemex.sdk.view.CBImpressionActivity"),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(),
                        createPlayerAdapter(adNetworkParams)
                )
        );
    }

    public static ResourceLoader createPlayerAdapter(AdNetworkParams adNetworkParams) {
        // Uses the ExoPlayer tracker when that player is available, otherwise the generic
        // media-player adapter.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            return new ExoPlayerPlaybackTracker(createPlayerParams(adNetworkParams));
        }
        return new VideoPlayerAdapter(createPlayerParams(adNetworkParams));
    }

    /**
     * methodName names the callback reported through the script. Adding the script to the
     * disposables ties its lifetime to this ad.
     */
    public final void sendJsonWebViewEvent(Object ad, String methodName) {
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                        ad,
                        rewardedAdapter.getWebViewConfig().getJsonMD(),
                        viewabilityTracker,
                        ChartboostRewardedAd.class,
                        methodName,
                        null
                )
        );
    }

    @Override
    public JSONObject parseAdJson(Object ad) {
        // Reads the data held by the wrapper's holder. A null holder or null data gives null, and
        // non-JSON data makes the cast throw ClassCastException.
        AdHolder adHolder = adWrapper.getAdCallback();
        Object dataObject = adHolder != null ? adHolder.getData() : null;

        return dataObject != null ? (JSONObject) dataObject : null;
    }

    @Override
    public Object extractAdData(Object adObject, String methodName) {
        // Ignores both arguments and returns the data of the holder in the network params.
        AdHolder adHolder = getAdNetworkParams().getAdHolder();
        return adHolder != null ? adHolder.getData() : null;
    }

    @Override
    public void onAdDisplayed(Object json) {
        super.onAdDisplayed(json);

        Object adContainer = json;
        // With ExoPlayer, the first SurfaceView in the current activity is published instead of
        // the JSON. If none is found, nothing is published.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            adContainer = ViewFinder.findViewByClassName(ReflectionUtils.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
            if (adContainer == null) {
                return;
            }
        }
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, adContainer);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        // The holder is cast to CreativeAdData, and a null holder passes through as null.
        adWrapper = new ChartboostRewardedWrapper(
                ad,
                adData,
                AdFormatClass.REWARDED_AD_JSON,
                (CreativeAdData) getAdNetworkParams().getAdHolder()
        );
    }

    @Override
    public Object extractAdObject(Object adObject) {
        // Queues the webview script as a side effect. It always returns null, so no ad object is
        // extracted here.
        sendJsonWebViewEvent(adObject, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Runs after the base load handling, queueing the script under the "onAdLoaded" name.
        sendJsonWebViewEvent(ad, "onAdLoaded");
    }

    public final void loadRewardedAdapter() {
        rewardedAdapter = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}
