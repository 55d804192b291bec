/*
 * Tracks a Chartboost interstitial shown through direct mediation. At load it reports the ad as
 * not verified. On display it finds the impression activity, publishes activity and video-surface
 * events, and starts a WebView display script. The interstitial configuration, chartboostAd, is
 * fetched from AdapterManager in the constructor and again in pauseTracking, and both
 * launchActivity and trackDisplay read it. The feature manager and player tracker handed to the
 * base class come from static factories, because they are needed before the instance exists.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.zalvemex.sdk.view.CBImpressionActivity;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialAd extends BaseFullscreenAdapter {

    public InterstitialAdJson chartboostAd;

    public ChartboostInterstitialAd(final AdNetworkParams params) {
        super(params, createAdData(params), false);
        // Runs before setupAd so that chartboostAd is set before the loaded ad is handed over.
        initAdapter();
        setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    /**
     * Static so it can be evaluated inside the super(...) call. The activity list holds one class
     * name, com.zalvemex.sdk.view.CBImpressionActivity, joined from two literals.
     */
    public static AdFeaturesManager createAdData(final AdNetworkParams params) {
        return new AdFeaturesManager(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, VersionAndMathUtils.singletonList("com.zalvemex.sdk" + ".view.CBImpressionActivity"), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getSdkOrigin(), params.getMediatorExtraData().getDefaultId(), createPlayerConfig(params)));
    }

    /**
     * Playback tracker for MRAID responses, owned by the ad and given both the default and the
     * main coroutine dispatchers.
     */
    public static ResourceLoader createPlayerConfig(final AdNetworkParams params) {
        return new ExoPlayerPlaybackTracker(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, ResponseType.MRAID, params.getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null));
    }

    public final void notifyPlayerDataReady(Activity activity) {
        // Only runs when ExoPlayer is available. If the activity has no SurfaceView, nothing is
        // published.
        if (MarkupDecoder.INSTANCE.isExoPlayerAvailable()) {
            View videoView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
            if (videoView != null) {
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, videoView);
            }
        }
    }

    @Override
    public void onAdDisplayed(Object adDisplayed) {
        super.onAdDisplayed(adDisplayed);
        // An Activity is attached and announced at once. Any other object starts the asynchronous
        // search for the impression activity.
        if (adDisplayed instanceof Activity) {
            adWrapper.onActivityAttached((Activity) adDisplayed);
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adDisplayed);
        } else {
            launchActivity(adDisplayed);
        }
        // Runs in both branches.
        trackDisplay(adDisplayed);
    }

    @Override
    public void prepareAd(Object adObject, AdInfo2 adInfo) {
        // Replaces the wrapper. The params' ad holder must be a CreativeAdData, otherwise the cast
        // throws ClassCastException.
        adWrapper = new ChartboostAd(adObject, adInfo, null, (CreativeAdData) getAdNetworkParams().getAdHolder());
    }

    @Override
    public void pauseTracking() {
        // Only reloads the chartboostAd configuration.
        initAdapter();
    }


    public final void launchActivity(Object adDisplayed) {
        // Without this guard, the CBImpressionActivity class literal below would fail to resolve
        // when that class is not on the classpath.
        if (!AppUtils.classExists("com.zalvemex.sdk.view.CBImpressionActivity")) {
            return;
        }

        // The search uses the md value from the adapter configuration. Its callback attaches the
        // activity, announces it and checks it for video.
        DeepSearch.findCachedAsync(AdObjectType.CHARTBOOST_INTERSTITIAL_MRAID_ACTIVITY, CBImpressionActivity.class, adDisplayed, chartboostAd.getAdObjectConfig().getMd(), activity -> {
            // If nothing is found, the current activity is used when it is a CBImpressionActivity.
            if (activity == null && ReflectionUtils.getCurrentActivity() instanceof CBImpressionActivity) {
                activity = (CBImpressionActivity) ReflectionUtils.getCurrentActivity();
            }
            adWrapper.onActivityAttached(activity);
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            notifyPlayerDataReady(activity);
        });

    }

    public final void trackDisplay(Object baseAd) {
        // The script runs with the WebView md for the configured SDK and the interstitial format,
        // and names onAdDisplayed of this class.
        AdWebViewScript displayScript = new AdWebViewScript(getAdNetworkParams().getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW, baseAd, chartboostAd.getWebViewConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.INTERSTITIAL), displayTracker, ChartboostInterstitialAd.class, "onAdDisplayed", null);
        // Kept in the adapter's disposables list.
        getDisposables().add(displayScript);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Reported as not verified at load time with reason AD_VALIDATED_ON_DISPLAY, using the ad
        // object reference and default id from the mediator extras.
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObjectRef(), AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, getAdNetworkParams().getMediatorExtraData().getDefaultId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getMediationEvent(), getAdNetworkParams().getPublisherEventsBridge());
    }

    public final void initAdapter() {
        // The cast requires the registered Chartboost interstitial adapter to be an
        // InterstitialAdJson.
        this.chartboostAd = (InterstitialAdJson) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }
}
