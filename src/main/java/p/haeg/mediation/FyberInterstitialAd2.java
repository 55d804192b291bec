/*
 * Verifies a Fyber interstitial whose content is VAST video. The constructor gives
 * AdBaseController a feature manager wired with the event bus, the scope, the Fyber fullscreen
 * activity name and an AudioTrackMuter for the VAST audio track. It then loads the Fyber
 * interstitial config and calls bindAndStart with the loaded ad. When the ad is shown,
 * onAdDisplayed publishes events for the display, the top activity and the player views, and adds
 * a WebView script to the controller's disposables.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberInterstitialAd2 extends AdBaseController {

    public InterstitialVerifyConfig fyberAd;

    public FyberInterstitialAd2(AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                new AdFeaturesManager(
                        new FeaturesParams(
                                adNetworkParams.getEventBus(),
                                adNetworkParams.getScope(),
                                AdSdk.FYBER,
                                VersionAndMathUtils.singletonList("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                                AdFormat.INTERSTITIAL,
                                adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                                adNetworkParams.getMediatorExtraData().getDefaultId(),
                                new AudioTrackMuter(
                                        new PlayerParams(
                                                AdSdk.FYBER,
                                                AdFormat.INTERSTITIAL,
                                                ResponseType.VAST,
                                                adNetworkParams.getScope(),
                                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                                                Dispatchers.getDefault(),
                                                Dispatchers.getMain(),
                                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                                                PlayerConfigOwner.AD,
                                                null
                                        )
                                )
                        )
                )
        );
        // Fills fyberAd, which onAdDisplayed dereferences for its player and WebView config.
        loadFyberAd();
        bindAndStart(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), new VastContentEnricher());
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, adObject);

        // If the Fyber fullscreen activity class is absent, ON_AD_DISPLAYED is the only event
        // published.
        if (!AppUtils.classExists("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        // The current activity is taken as the ad's screen; it is passed to adWrapper and
        // published even when null, and only the later steps need it to be non-null.
        Activity topActivity = ReflectionUtils.getCurrentActivity();

        adWrapper.onActivityAttached(topActivity);
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, topActivity);

        if (topActivity == null) {
            return;
        }

        // Publishes as player data whatever ViewFinder.findViewByPackageName returns for the
        // activity and the VAST player's view package keys.
        String[] viewKeys = fyberAd.getPlayerConfig(ResponseType.VAST)
                .getPlayerViewPackageKeys()
                .toArray(new String[0]);

        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViewByPackageName(topActivity, viewKeys));

        // The script gets the VAST WebView config key, the activity and the current
        // verificationSession, and is kept in the controller's disposables.
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW,
                        topActivity,
                        fyberAd.getWvConfig().getVastMD(),
                        verificationSession,
                        FyberInterstitialAd2.class,
                        "onAdDisplayed",
                        null
                )
        );


    }

    /**
     * adWrapper built here is the object that onAdDisplayed later tells about the activity.
     */
    @Override
    public void bindAdView(Object adManager, AdInfo2 mediationAdData) {
        // The loaded ad of the params must be a FyberAdHelper, or this cast throws.
        adWrapper = new FyberVastAd(adManager, mediationAdData, (FyberAdHelper) getAdNetworkParams().getLoadedAd());
    }

    public final void loadFyberAd() {
        // The cast throws if the adapter registered for Fyber interstitials is not an
        // InterstitialVerifyConfig.
        fyberAd = (InterstitialVerifyConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

}
