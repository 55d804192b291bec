/*
 * Wires Chartboost banner ads into display tracking. The constructor builds an AdFeaturesManager
 * for Chartboost banners from the mediator's event bus, scope, SDK origin and ad unit. It keeps a
 * weak reference to the loaded ad, reads the banner config from the AdapterManager registry, then
 * calls setupAd. A display callback adds an AdWebViewScript to the disposables, using adConfig's
 * webview settings for the wrapper's configured SDK. pauseTracking refreshes adConfig, and
 * releaseResources clears the weak reference.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class ChartboostBannerAdapter extends BaseFullscreenAdapter {

    public BannerConfig adConfig;
    /**
     * Held weakly so the adapter does not keep the loaded ad alive; it serves only as the fallback
     * ad object for a display callback that passes null.
     */
    public final WeakReference<Object> contextRef;

    public ChartboostBannerAdapter(AdNetworkParams mediationParams) {
        super(mediationParams, buildParams(mediationParams), false, false);
        this.contextRef = new WeakReference<>(mediationParams.getLoadedAd());
        // Runs before setupAd, so adConfig is already assigned for anything setupAd calls.
        loadConfig();
        setupAd(mediationParams.getLoadedAd(), mediationParams.getMediatorExtraData(), null, new FileUrlDataEnricher());
    }

    public static AdFeaturesManager buildParams(AdNetworkParams mediationParams) {
        return new AdFeaturesManager(new FeaturesParams(
                mediationParams.getEventBus(),
                mediationParams.getScope(),
                AdSdk.CHARTBOOST,
                Collections.emptyList(),
                AdFormat.BANNER,
                mediationParams.getMediatorExtraData().getSdkOrigin(),
                mediationParams.getMediatorExtraData().getAdUnitId(),
                null));
    }


    @Override
    public void onAdDisplayed (Object fullscreenAdObject) {
        super.onAdDisplayed(fullscreenAdObject);
        // Once releaseResources has cleared contextRef, a null argument here passes null on to the
        // script.
        notifyAdDisplayed(fullscreenAdObject == null ? contextRef.get() : fullscreenAdObject);
    }

    @Override
    public void prepareAd(Object bannerAdObject, AdInfo2 adInfo) {
        // The adWrapper keeps the adConfig object current at this call. A later reloadConfig does
        // not replace it there.
        adWrapper = new ChartboostBannerWrapper(bannerAdObject, adInfo, adConfig);
    }

    @Override
    public void pauseTracking() {
        super.pauseTracking();
        loadConfig();
    }

    /**
     * adConfig and adWrapper are dereferenced directly, so both must be set before a display event
     * reaches this method.
     */
    public final void notifyAdDisplayed(Object fullscreenAdObject) {
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.CHARTBOOST_BANNER_WEBVIEW,
                        fullscreenAdObject,
                        adConfig.getWebView().getActualMd(
                                adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                        displayTracker,
                        ChartboostBannerAdapter.class,
                        "onAdDisplayed",
                        null
                )
        );
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
    }

    public final void loadConfig() {
        adConfig = (BannerConfig) AdapterManager.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);

    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        if (contextRef != null){
            contextRef.clear();
        }
    }
}
