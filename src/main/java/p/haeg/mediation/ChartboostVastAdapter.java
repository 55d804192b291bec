/*
 * Verifies a Chartboost rewarded VAST ad. The feature manager gets the impression activity's name
 * and a player tracker chosen by ExoPlayer availability. On load and again on display, trackEvent
 * starts a WebView script search, first from the loaded ad and then from the display activity, and
 * keeps each script in the disposables. The display handler publishes its own events and hands the
 * activity to the wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

/**
 * Rewarded VAST verifier of Chartboost (ChartboostAdapterFactory picks it for a VAST creative):
 * the rewarded counterpart of InterstitialAd2. The video plays in CBImpressionActivity; its player
 * is tracked, and the creative's WebView is searched from the display activity at the VAST depth
 * of the rewarded config.
 */
public class ChartboostVastAdapter extends AdBaseController {

    public ChartboostRewardedConfig rewardedConfig;

    public ChartboostVastAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createFeatures(adNetworkParams));
        // Loaded first so that the VAST md value read by trackEvent is in place.
        loadConfig();
        bindAndStart(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeaturesManager createFeatures(AdNetworkParams params) {
        return new AdFeaturesManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.CHARTBOOST,
                VersionAndMathUtils.singletonList("com.zalvemex.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getSdkOrigin(),
                params.getMediatorExtraData().getDefaultId(),
                createPlayer(params)
        ));
    }

    public static ResourceLoader createPlayer(AdNetworkParams params) {
        PlayerParams playerParams = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, ResponseType.VAST,
                params.getScope(), AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(),
                Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
        // When MarkupDecoder reports ExoPlayer available, the ExoPlayer tracker is used; otherwise
        // VideoPlayerAdapter gets the same parameters.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            return new ExoPlayerPlaybackTracker(playerParams);
        }
        return new VideoPlayerAdapter(playerParams);
    }

    @Override
    public void onAdDisplayed(Object displayContext) {
        // super is not called here. The user-consumed notice and ON_AD_DISPLAYED are sent from
        // this method, before any player or activity event.
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, displayContext);
        Activity activity = displayContext instanceof Activity ? (Activity) displayContext : ReflectionUtils.getCurrentActivity();
        // Player data depends on the player. With ExoPlayer it is the activity's SurfaceView, and
        // nothing is published when none is found; otherwise the display context itself is sent.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            View surfaceView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
            if (surfaceView != null) {
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
            }
        } else {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, displayContext);
        }
        // Listeners hear of the activity before the wrapper does, and only then does the WebView
        // script search start from that activity.
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        adWrapper.onActivityAttached(activity);
        trackEvent(activity, "onAdDisplayed");
    }

    public final void trackEvent(Object holder, String method) {
        // Each call adds a new script to the disposables. A load followed by a display therefore
        // leaves two, tagged onAdLoaded and onAdDisplayed.
        getDisposables().add(new AdWebViewScript(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                holder,
                rewardedConfig.getPlayerConfig(ResponseType.VAST).getVastMD(),
                verificationSession,
                ChartboostVastAdapter.class,
                method,
                null
        ));
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        trackEvent(loadedAd, "onAdLoaded");
    }

    @Override
    public void bindAdView(Object ad, AdInfo2 adInfo) {
        // The ad holder is cast to CreativeAdData, so a holder of another type throws
        // ClassCastException.
        adWrapper = new ChartboostRewardedWrapper(ad, adInfo, AdFormatClass.REWARDED_AD_VAST,
                (CreativeAdData) getAdNetworkParams().getAdHolder());
    }

    public final void loadConfig() {
        // This is a plain cast, so a null result leaves rewardedConfig null.
        rewardedConfig = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}
