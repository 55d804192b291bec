/*
 * Connects the CHARTBOOST interstitial to the shared verification base. The constructor builds the
 * feature manager with a player tracker chosen by MarkupDecoder.isExoPlayerAvailable, loads the
 * interstitial config from AdapterManager and then starts the ad. On load and on display it
 * registers an AdWebViewScript built from the config's web-view markup, and on display it also
 * publishes ON_AD_PLAYER_DATA_READY with either the ad or a SurfaceView from the current activity.
 * Ad data and JSON come from AdHolder objects rather than from the ad, and extractAdObject never
 * returns one.
 */
package p.haeg.mediation;

import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostInterstitialAdapter extends AdVerificationBase {

    public InterstitialAdJson playerConfig;

    public ChartboostInterstitialAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdConfig(adNetworkParams));
        // playerConfig must be set before any load or display callback reaches reportDisplayEvent,
        // which dereferences it.
        loadPlayerConfig();
        AdInfo2 mediatorExtraData = adNetworkParams.getMediatorExtraData();
        startAd(adNetworkParams.getLoadedAd(), mediatorExtraData, null);
    }

    public static PlayerParams createPlayerParams(AdNetworkParams adNetworkParams) {
        return new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                ResponseType.JSON,
                adNetworkParams.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null);
    }

    public static AdFeaturesManager createAdConfig(AdNetworkParams adNetworkParams) {
        return new AdFeaturesManager(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                VersionAndMathUtils.singletonList("com.zalvemex.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                adNetworkParams.getMediatorExtraData().getDefaultId(),
                createPlayerAdapter(adNetworkParams)));
    }

    public static ResourceLoader createPlayerAdapter(AdNetworkParams adNetworkParams) {
        // The same availability check decides in onAdDisplayed what gets published, so the tracker
        // chosen here and the published data stay in step.
        return MarkupDecoder.INSTANCE.isExoPlayerAvailable() ? new ExoPlayerPlaybackTracker(createPlayerParams(adNetworkParams)) : new VideoPlayerAdapter(createPlayerParams(adNetworkParams));
    }

    @Override
    public Object extractAdData(Object ad, String method) {
        // Ignores both arguments and returns the data held by the params' AdHolder, or null when
        // no holder is set.
        AdHolder<?> adHolder = getAdNetworkParams().getAdHolder();
        if (adHolder != null) {
            return adHolder.getData();
        }
        return null;
    }

    @Override
    public void onAdDisplayed(Object ad) {
        super.onAdDisplayed(ad);
        // Without the player, the ad object itself is published. With it, the event goes out only
        // if a SurfaceView is found in the current activity, and otherwise nothing is sent.
        if (!MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        } else {
            View view = ViewFinder.findViewByClassName(ReflectionUtils.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
            if (view != null)
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, view);
        }
        reportDisplayEvent(ad, "onAdDisplayed");
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        // Casts the params' AdHolder to CreativeAdData, so a holder of any other type throws
        // ClassCastException here.
        adWrapper = new ChartboostAd(ad, adData, AdFormatClass.INTERSTITIAL_AD_JSON, (CreativeAdData) getAdNetworkParams().getAdHolder());
    }

    public final void reportDisplayEvent(Object adObject, String triggeredOnMethod) {
        // Each call adds a new script to the disposables, so a load followed by a display
        // registers two, each tagged with the method that triggered it.
        getDisposables().add(new AdWebViewScript(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                adObject,
                playerConfig.getWebViewConfig().getJsonMD(),
                viewabilityTracker,
                ChartboostInterstitialAdapter.class,
                triggeredOnMethod,
                null
        ));
    }

    @Override
    public JSONObject parseAdJson(Object result) {
        AdHolder adHolder = adWrapper.getAdCallback();
        // Returns null when the wrapper has no callback holder or the holder has no data. Non-null
        // data must be a JSONObject, or the cast throws.
        if (adHolder == null) return null;
        Object data = adHolder.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        reportDisplayEvent(ad, "onAdLoaded");
    }

    public final void loadPlayerConfig() {
        playerConfig = (InterstitialAdJson) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }
}
