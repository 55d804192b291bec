/*
 * Handles an interstitial VAST ad for one ad SDK on top of AdBaseController. Static builders
 * produce the features manager passed to super, with a player tracker chosen by
 * MarkupDecoder.isExoPlayerAvailable. The constructor loads the interstitial config and then binds
 * a ChartboostAd wrapper and starts the verifier. When the ad is shown, it resolves an Activity,
 * publishes player-ready and activity events, attaches the activity to the wrapper and starts an
 * AdWebViewScript. onAdLoaded starts another script after the base VAST handling.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class InterstitialAd2 extends AdBaseController {

    public InterstitialAdJson interstitialConfig;

    public InterstitialAd2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createMediaSource(adNetworkParams));
        // Must run before anything calls trackEvent, which reads interstitialConfig.
        initConfig();
        // Passes no ParamsEnricher, so the verifier is built with a null one.
        bindAndStart(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Static because its result is an argument to super(...), before any instance state exists.
     */
    public static AdFeaturesManager createMediaSource(AdNetworkParams createParams) {
        return new AdFeaturesManager(new FeaturesParams(
                createParams.getEventBus(),
                createParams.getScope(),
                AdSdk.CHARTBOOST,
                VersionAndMathUtils.singletonList("com.zalvemex.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                createParams.getMediatorExtraData().getSdkOrigin(),
                createParams.getMediatorExtraData().getDefaultId(),
                createPlayer(createParams)
        ));
    }

    /**
     * Configures VAST handling, with work on the default dispatcher and results on the main
     * dispatcher.
     */
    public static PlayerParams createVastConfig(AdNetworkParams createParams) {
        return new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                ResponseType.VAST,
                createParams.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
    }

    public static ResourceLoader createPlayer(AdNetworkParams adNetworkParams) {
        // notifyPlayerReady tests the same flag, so the payload it publishes matches the tracker
        // built here.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            return new ExoPlayerPlaybackTracker(createVastConfig(adNetworkParams));
        } else {
            return new VideoPlayerAdapter(createVastConfig(adNetworkParams));
        }
    }

    public final void notifyPlayerReady(Activity activity, Object customPlayer) {
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            // With this player, the SurfaceView is looked up in the activity, and nothing is
            // published if none is found.
            View surfaceView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
            if (surfaceView != null) {
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
            }
        } else {
            // Otherwise, the display context object itself is published as the player data.
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, customPlayer);
        }
    }

    @Override
    public void onAdDisplayed(Object displayContext) {
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, displayContext);
        // The display context is used if it is an Activity, else getCurrentActivity, which can
        // return null. That null then flows into the events below.
        Activity activity;
        if (displayContext instanceof Activity) {
            activity = (Activity) displayContext;
        } else {
            activity = ReflectionUtils.getCurrentActivity();
        }

        notifyPlayerReady(activity, displayContext);
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        adWrapper.onActivityAttached(activity);
        trackEvent(activity, "onAdDisplayed");
    }

    /**
     * Each script goes into getDisposables, so it is held with the controller's other disposables.
     * adData labels the call site, either "onAdDisplayed" or "onAdLoaded".
     */
    public final void trackEvent(Object holder, String adData) {
        getDisposables().add(new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                        holder,
                        interstitialConfig.getPlayerConfig(ResponseType.VAST).getVastMD(),
                        verificationSession,
                        InterstitialAd2.class,
                        adData,
                        null
                )
        );
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        trackEvent(loadedAd, "onAdLoaded");
    }

    @Override
    public void bindAdView(Object customPlayer, AdInfo2 adResult) {
        // getAdHolder is cast to CreativeAdData, so any other holder type throws
        // ClassCastException here.
        adWrapper = new ChartboostAd(
                customPlayer,
                adResult,
                AdFormatClass.INTERSTITIAL_VAST,
                (CreativeAdData) getAdNetworkParams().getAdHolder()
        );
    }

    public final void initConfig() {
        interstitialConfig = (InterstitialAdJson) AdapterManager.getInstance().getAdapter(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL
        );
    }

}
