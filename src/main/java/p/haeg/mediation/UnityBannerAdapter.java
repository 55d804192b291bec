/*
 * Connects the UNITY banner to the fullscreen base with no activity names and no player, and
 * passes a FileUrlDataEnricher to setupAd. After load it searches the ad for its WebView using the
 * banner config's markup, attaches that view to displayTracker, then extracts URLs from the ad and
 * passes them to checkBlockedReasons.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class UnityBannerAdapter extends BaseFullscreenAdapter {
    public UnityBannerConfig bannerConfig;

    public UnityBannerAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.UNITY,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // Loaded before setupAd so that bannerConfig is set before prepareAd hands it to the
        // wrapper.
        loadBannerConfig();
        AdInfo2 adData = adNetworkParams.getMediatorExtraData();
        setupAd(adNetworkParams.getLoadedAd(), adData, null, new FileUrlDataEnricher());
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new UnityBannerWrapper(ad, adData, bannerConfig);
    }

    @Override
    public void pauseTracking() {
        super.pauseTracking();
        // Reloads bannerConfig after the base pause, so the next onAdLoaded uses whatever config
        // AdapterManager holds at that time.
        loadBannerConfig();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // URL extraction starts only after the WebView has been found and attached, so in this
        // adapter a banner with no matching WebView never reaches checkBlockedReasons.
        DeepSearch.findCachedAsync(AdObjectType.UNITY_BANNER_WEBVIEW, WebView.class, ad, bannerConfig.getWvConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                view -> {
                    displayTracker.attachView(view);
                    UrlExtractor.extractUrlsAsync(ad, bannerConfig.getUrlsConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.BANNER),
                            UnityBannerAdapter.this::checkBlockedReasons);
                });
    }

    public final void loadBannerConfig() {
        bannerConfig = (UnityBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }
}
