/*
 * Controls one interstitial VAST ad for AdSdk.APPLOVIN. The constructor builds a features manager
 * whose player params feed an AudioTrackMuter, fetches the interstitial config, and binds the
 * loaded ad through bindAndStart. On display it publishes the event, then, if one of the two
 * player activities named here is present, obtains that activity directly or through an
 * asynchronous DeepSearch. From the activity it publishes the player view and starts a web view
 * script. interstitialProvider has to be loaded before display or onStop2, since both read it.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class AppLovinInterstitialVastAd extends AdBaseController {

    public InterstitialConfig interstitialProvider;
    public final InterstitialCacheCleaner viewabilityTracker;


    public AppLovinInterstitialVastAd(AdNetworkParams params) {
        // The features manager is built by a static method because it is needed in the super call,
        // before instance fields exist.
        super(params, buildFeaturesManager(params));
        viewabilityTracker = new InterstitialCacheCleaner(params.getMediatorExtraData().getSdkOrigin());
        // Config is loaded before bindAndStart so it is in place once the bound ad starts
        // reporting.
        loadInterstitialProvider();
        bindAndStart(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static AdFeaturesManager buildFeaturesManager(AdNetworkParams params) {
        return new AdFeaturesManager(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        getPlayerActivityNames(),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getSdkOrigin(),
                        params.getMediatorExtraData().getDefaultId(),
                        buildAudioTrack(params)
                )
        );
    }

    public static ResourceLoader buildAudioTrack(AdNetworkParams params) {
        return new AudioTrackMuter(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        ResponseType.VAST,
                        params.getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }


    /**
     * Returns a new list on each call holding the two fully qualified player activity class names.
     */
    public static List<String> getPlayerActivityNames() {
        List<String> list = new ArrayList<>();
        list.add("com.lanlevio.adview.AppLovinFullscreenActivity");
        list.add("com.lanlevio.adview.AppLovinFullscreenThemedActivity");
        return list;
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, ad);
        // Nothing beyond the display event happens unless one of the player activities is present.
        if (containsAdActivity(getPlayerActivityNames())) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            // With no current activity, DeepSearch looks for an Activity reachable from the ad
            // using the config's VAST metadata and hands its result, possibly null, to
            // onActivityShown.
            if (activity == null) {
                DeepSearch.findCachedAsync(
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_ACTIVITY,
                        Activity.class,
                        ad,
                        interstitialProvider.getAcConfig().getVastMD(),
                        this::onActivityShown
                );
            } else {
                onActivityShown(activity);
            }
        }
    }

    public final void onActivityShown(@Nullable Activity activity) {
        // The activity-displayed event is published even for a null activity; only after that does
        // the method return.
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) {
            return;
        }
        // Only an instance of AppLovinFullscreenActivity is passed to the wrapper; the player view
        // search and script below run for any non-null activity.
        if (activity instanceof AppLovinFullscreenActivity) {
            adWrapper.onActivityAttached(activity);
        }
        //find and publish player view
        View playerView = ViewFinder.findViewByPackageName(
                activity,
                interstitialProvider.getPlayerConfig(ResponseType.VAST).getPlayerViewPackageKeys().toArray(new String[0])
        );
        if (playerView != null) {
            getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
        //start webview script
        getDisposables().add(new AdWebViewScript(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                interstitialProvider.getWvConfig().getVastMD(),
                verificationSession,
                AppLovinInterstitialVastAd.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void bindAdView(@NonNull Object ad, @NonNull AdInfo2 adData) {
        // requireNonNull throws if the network params carry no ad holder, so binding fails fast
        // instead of building a wrapper without a parser.
        adWrapper = new AppLovinAdWrapper(ad, adData, AdFormatClass.INTERSTITIAL_VAST, (AppLovinAdParser) Objects.requireNonNull(getAdNetworkParams().getAdHolder()));
    }

    @Override
    public void pauseTracking() {
        // Pausing resets the wrapper, which clears the banner-style info it holds.
        adWrapper.onReset();
    }

    @Override
    public void onStop2() {
        // Cleanup uses the network details from the interstitial config together with the mediator
        // data of this ad.
        viewabilityTracker.cleanUp(interstitialProvider.getAdNetworkDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void loadInterstitialProvider() {
        interstitialProvider = (InterstitialConfig) AdapterManager.getInstance().getAdapter(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL
        );
    }

}
