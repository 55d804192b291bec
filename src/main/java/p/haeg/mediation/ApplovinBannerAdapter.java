/*
 * Checks an AppLovin banner by reading the AppLovin banner config from AdapterManager, then
 * passing the loaded ad to setupAd with a FileUrlDataEnricher. prepareAd wraps the ad together
 * with that config. When the ad loads, a WebView is searched for inside it and attached, and then
 * the ad's URLs are checked. pauseTracking re-reads the config so later loads use whatever
 * AdapterManager holds at that time.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Verifier of an AppLovin banner (ApplovinBannerProvider's adapter): the AppLovin view's WebView is
 * found at the configured depth and its resources are checked, as for the other WebView banners;
 * the ad's data is read through the AppLovin banner wrapper AppLovinBannerAdapter.
 */
public class ApplovinBannerAdapter extends BaseFullscreenAdapter {
    public AppLovinBannerConfig bannerConfig;

    public ApplovinBannerAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // Loaded before setupAd, because prepareAd hands bannerConfig to the wrapper and
        // onAdLoaded reads its WebView settings.
        loadBannerConfig();
        AdInfo2 adData = adNetworkParams.getMediatorExtraData();
        setupAd(adNetworkParams.getLoadedAd(), adData, null, new FileUrlDataEnricher());
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new AppLovinBannerAdapter(ad, adData, bannerConfig);
    }

    @Override
    public void pauseTracking() {
        super.pauseTracking();
        loadBannerConfig();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // One md value, taken from the banner config for the wrapper's configured SDK, is passed
        // to both the WebView search and the URL extraction below.
        int md = bannerConfig.getWvConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER);
        DeepSearch.findCachedAsync(AdObjectType.UNCACHEABLE, WebView.class, ad, md,
                view -> {
                    displayTracker.attachView(view);
                    // This runs only after a WebView was found and attached. URLs are pulled from
                    // the ad object rather than the view, and the result goes to
                    // checkBlockedReasons.
                    UrlExtractor.extractUrlsAsync(ad, md, ApplovinBannerAdapter.this::checkBlockedReasons);
                });
    }

    public final void loadBannerConfig() {
        // This is a plain cast, so a config of another type throws ClassCastException, while a
        // null result leaves bannerConfig null.
        bannerConfig = (AppLovinBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
    }
}
