/*
 * Tracks Fyber interstitial ads through their webview on load and on display. The constructor
 * registers an AdFeaturesManager naming the Fyber fullscreen activity class, reads
 * InterstitialVerifyConfig from the AdapterManager registry, then calls setupAd. The loaded ad is
 * cast to FyberAdHelper both when the wrapper is built and when its spot is tracked on load. On
 * display the adapter looks up the current activity and attaches it to the wrapper when it is the
 * fullscreen activity. It then publishes that activity on the event bus and tracks it.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

public class FyberInterstitialAdapter2 extends BaseFullscreenAdapter {

    public InterstitialVerifyConfig adConfig;
    public FyberInterstitialAdapter2(AdNetworkParams mediationParams){
        super(mediationParams, new AdFeaturesManager(new FeaturesParams(
                mediationParams.getEventBus(),
                mediationParams.getScope(),
                AdSdk.FYBER,
                VersionAndMathUtils.singletonList("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                mediationParams.getMediatorExtraData().getSdkOrigin(),
                mediationParams.getMediatorExtraData().getAdUnitId(),
                null)),
                false
        );

        loadConfig();
        setupAd(mediationParams.getLoadedAd(), mediationParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdDisplayed(Object fullscreenAdObject) {
        super.onAdDisplayed(fullscreenAdObject);
        // The Fyber activity class is referenced only after this runtime check, since touching a
        // class absent from the app would throw at class loading.
        if (AppUtils.classExists("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity act = ReflectionUtils.getCurrentActivity();
            if (act instanceof InneractiveFullscreenAdActivity){
                adWrapper.onActivityAttached(act);
            }
            // Dispatched even when the current activity is another activity or null. Only the
            // adWrapper attach is limited to the fullscreen activity.
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, act);
            // With no current activity, the event is still published with null, but no script is
            // started.
            if (act != null) {
                trackEvent(act, "onAdDisplayed");
            }
        }
    }

    /**
     * key names the callback that started tracking, either onAdDisplayed or onAdLoaded; adConfig
     * and adWrapper must already be set.
     */
    public final void trackEvent(Object adObject, String key) {
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.FYBER_INTERSTITIAL_WEBVIEW,
                        adObject,
                        adConfig.getWvConfig()
                                .getActualMd(adWrapper.getConfiguredAdSdk(),
                                        AdFormat.INTERSTITIAL),
                        displayTracker,
                        FyberInterstitialAdapter2.class,
                        key,
                        null
                )
        );
    }

    @Override
    public void prepareAd(Object adObject, AdInfo2 adInfo) {
        // Throws ClassCastException if the loaded ad is not a FyberAdHelper.
        adWrapper = new FyberVastAd(adObject, adInfo, (FyberAdHelper) getAdNetworkParams().getLoadedAd());
    }

    @Override
    public void pauseTracking() {
        loadConfig();
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
        FyberAdHelper fyberAdHelper = (FyberAdHelper) getAdNetworkParams().getLoadedAd();
        // The spot is tracked only when both the helper and its spot exist; otherwise the load
        // goes untracked.
        if (fyberAdHelper != null && fyberAdHelper.getSpot() != null) {
            trackEvent(fyberAdHelper.getSpot(), "onAdLoaded");
        }
    }

    public final void loadConfig() {
        adConfig = (InterstitialVerifyConfig) AdapterManager.getInstance()
                .getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}
