/*
 * Verifies a fullscreen rewarded ad. The constructor builds a features manager whose media-player
 * tracker depends on whether ExoPlayer is available, fetches the rewarded config from
 * AdapterManager and sets up the ad. On load and on display it attaches web view scripts whose
 * search depth comes from that config. On display it finds the impression activity, given directly
 * or found by an async search, to attach the wrapper, publish activity and player events and track
 * the player surface. A missing web view after load is reported as not verified.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.zalvemex.sdk.view.CBImpressionActivity;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAdapter extends BaseFullscreenAdapter {
    /**
     * Replaced on each fetch and read without a null check by notifyPlayerEvent and
     * showInActivity.
     */
    public ChartboostRewardedConfig rewardedDelegate;

    public ChartboostRewardedAdapter(AdNetworkParams loadedAdParams) {
        // The player module comes from static builders because no instance method can run before
        // super returns.
        super(loadedAdParams, buildPlayerModule(loadedAdParams), false);
        // The delegate is fetched before setupAd and again whenever tracking pauses. notifyPlayerEvent
        // and showInActivity read its config and timeout.
        fetchRewardedDelegate();
        setupAd(loadedAdParams.getLoadedAd(), loadedAdParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void pauseTracking() {
        // Pausing only refetches the config; nothing is stopped here.
        fetchRewardedDelegate();
    }

    public static PlayerParams buildPlayerParams(AdNetworkParams params) {
        return new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, ResponseType.MRAID,
                params.getScope(), AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(),
                Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    public static AdFeaturesManager buildPlayerModule(AdNetworkParams params) {
        return new AdFeaturesManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.CHARTBOOST,
                VersionAndMathUtils.singletonList("com.zalvemex.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getSdkOrigin(),
                params.getMediatorExtraData().getDefaultId(),
                buildPlayer(params)));
    }

    public static ResourceLoader buildPlayer(AdNetworkParams params) {
        // The same availability check decides, in trackPlayerView and onAdDisplayed, what is
        // published as player data: with ExoPlayer the SurfaceView found in the activity, without
        // it the ad object itself.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            return new ExoPlayerPlaybackTracker(
                    buildPlayerParams(params)
            );
        }
        return new VideoPlayerAdapter(buildPlayerParams(params));
    }

    public final Unit onWebViewReady(WebView wv) {
        // Only a null web view is reported, with reason AD_VALIDATED_ON_DISPLAY and the default
        // id. A found web view produces no event.
        if (wv == null) {
            getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                    AdFormat.REWARDED,
                    AdSdk.CHARTBOOST,
                    getAdNetworkParams().getMediatorExtraData().getDefaultId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getMediationEvent(),
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }
        return Unit.INSTANCE;
    }

    public final void trackPlayerView(Activity activity) {
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            View tracked = ViewFinder.findViewByClassName(
                    activity, new String[]{"android.view.SurfaceView"});
            // No player event is published when no SurfaceView is found in the activity.
            if (tracked != null) {
                getEventListener().publish(
                        AdEvent.ON_AD_PLAYER_DATA_READY, tracked);
            }
        }
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        if (!MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, adObject);
        }

        // An Activity given directly is used at once; any other object goes through
        // showInActivity's asynchronous search.
        if (adObject instanceof Activity) {
            adWrapper.onActivityAttached((Activity) adObject);
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adObject);
            trackPlayerView((Activity) adObject);
            notifyPlayerEvent(adObject, "onAdDisplayed", null);
        } else {
            showInActivity(adObject);
        }
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Only the load path passes onWebViewReady; display paths pass no callback, so a missing
        // web view is reported only after load.
        notifyPlayerEvent(adObject, "onAdLoaded", this::onWebViewReady);
    }

    public final void notifyPlayerEvent(
            Object ad,
            String event,
            WebViewCallback cb) {
        // Each script is added to the disposables, and its search depth comes from getActualMd for
        // the configured SDK and the rewarded format.
        getDisposables().add(new AdWebViewScript(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                ad,
                rewardedDelegate.getWebViewConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.REWARDED),
                this.displayTracker,
                ChartboostRewardedAdapter.class,
                event,
                cb == null ? null : v -> cb.onReady((WebView) v)));
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onReady(WebView wv);
    }

    @Override
    public void prepareAd(Object adObject, AdInfo2 data) {
        // The ad holder is cast to CreativeAdData, so a holder of any other type throws
        // ClassCastException here.
        this.adWrapper = new ChartboostAd(adObject, data, null,
                (CreativeAdData) getAdNetworkParams().getAdHolder());
    }

    public final void fetchRewardedDelegate() {
        rewardedDelegate = (ChartboostRewardedConfig) AdapterManager.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void showInActivity(Object ad) {
        // When the impression activity class is absent at runtime, this does the same as the
        // search's not-found branch below.
        if (!AppUtils.classExists("com.zalvemex.sdk.view.CBImpressionActivity")) {
            notifyPlayerEvent(ad, "onAdDisplayed", null);
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
            return;
        }
        // The search is bounded by the delegate's ad object depth. If nothing is found, the current
        // activity is tried by reflection; a failed lookup or cast is logged and treated as no
        // activity.
        DeepSearch.findCachedAsync(
                AdObjectType.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                CBImpressionActivity.class,
                ad,
                rewardedDelegate.getAdObjectConfig().getMd(),
                activity -> {
                    if (activity == null) {
                        try {
                            activity = (CBImpressionActivity)
                                    ReflectionUtils.getCurrentActivity();
                        } catch (Exception e) {
                            SdkLogger.logException(e);
                        }
                    }
                    // The activity-displayed event is published even when the activity is still
                    // null.
                    getEventListener().publish(
                            AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
                    // With an activity, the player view is tracked before the wrapper is attached
                    // and the display script runs against the activity rather than the ad object.
                    if (activity != null) {
                        trackPlayerView(activity);
                        adWrapper.onActivityAttached(activity);
                        notifyPlayerEvent(activity, "onAdDisplayed", null);
                    } else {
                        notifyPlayerEvent(ad, "onAdDisplayed", null);
                        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
                    }
                });
    }

}
