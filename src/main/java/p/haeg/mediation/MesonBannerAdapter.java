/*
 * A Meson banner is checked once it loads: its WebView is searched asynchronously at the
 * configured depth and attached to the display tracker, and then URLs found in the ad at the
 * resource depth go to checkBlockedReasons. bannerConfig comes from AdapterManager at construction
 * and again on pauseTracking, and prepareAd passes it into the MesonBannerWrapper.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Verifier of a Meson banner (AdNetworkAdapterFactory's MESON banner): the banner's WebView is
 * found in the ad at the configured depth and its resources are checked, as for the other
 * WebView banners; the ad's data is read through MesonBannerWrapper.
 */
public class MesonBannerAdapter extends BaseFullscreenAdapter {
    public MesonBannerConfig bannerConfig;

    public MesonBannerAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.MESON,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // The config is loaded before setupAd, so bannerConfig is already set by the time the ad
        // is first handled.
        loadBannerConfig();
        AdInfo2 adData = adNetworkParams.getMediatorExtraData();
        setupAd(adNetworkParams.getLoadedAd(), adData, null, new FileUrlDataEnricher());
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new MesonBannerWrapper(ad, adData, bannerConfig);
    }

    @Override
    public void pauseTracking() {
        super.pauseTracking();
        // Re-reading after the pause picks up whatever AdapterManager now holds for Meson banners.
        loadBannerConfig();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Both depths use the wrapper's configured SDK, so the origin in the ad data can change
        // them. URL extraction starts only after a WebView is found, and it runs on the whole ad,
        // not on the view.
        DeepSearch.findCachedAsync(AdObjectType.UNCACHEABLE, WebView.class, ad, bannerConfig.getWebViewConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                view -> {
                    displayTracker.attachView(view);
                    UrlExtractor.extractUrlsAsync(ad, bannerConfig.resConfig.getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                            MesonBannerAdapter.this::checkBlockedReasons);
                });
    }

    public final void loadBannerConfig() {
        // The cast throws if AdapterManager returns a different config type for this SDK and
        // format.
        bannerConfig = (MesonBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.MESON, AdFormat.BANNER);
    }
}
