package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * The AdColony banner's verifier, made by the banner hook on each fill: the loaded ad is the filled AdColonyAdView and
 * the params' ad view its container. The banner's web view is searched in the view at the configured depth and
 * tracked once found.
 */
public class AdViewLoadListener extends BaseFullscreenAdapter {
    public AdNetworkConfig bannerConfig;

    public AdViewLoadListener(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.ADCOLONY,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // The config is read before setupAd, because prepareAd and onAdLoaded use it.
        loadBannerConfig();
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new AdColonyBannerAd(ad, getAdNetworkParams().getAdView(), adData);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        adWrapper.onAdLoaded(ad);
        DeepSearch.findCachedAsync(AdObjectType.ADCOLONY_BANNER_WEBVIEW, WebView.class, ad,
                bannerConfig.getWebConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                view -> {
                    if (view != null) {
                        displayTracker.attachView(view);
                    }
                });
    }

    public final void loadBannerConfig() {
        bannerConfig = (AdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }
}
