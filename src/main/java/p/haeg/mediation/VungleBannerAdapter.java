/*
 * Tracks a BannerAd through the verification base. The constructor builds a feature manager with
 * no required classes and no player, caches the shared banner loader, then sets the ad up with a
 * DataEnricherAdapter. When a BannerAd loads, the WebView inside its BannerView is attached to
 * displayTracker. It is either found directly or through an asynchronous cached deep search whose
 * depth comes from the loader config. pauseTracking fetches the loader again.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.wungle.ads.BannerAd;
import com.wungle.ads.BannerView;

import java.util.Collections;

public class VungleBannerAdapter extends BaseFullscreenAdapter {

    public BannerLoader adLoader;

    public VungleBannerAdapter(AdNetworkParams adNetWorkParams) {
        super(adNetWorkParams, new AdFeaturesManager(
                new FeaturesParams(adNetWorkParams.getEventBus(),
                        adNetWorkParams.getScope(),
                        AdSdk.VUNGLE,
                        Collections.emptyList(),
                        AdFormat.BANNER,
                        adNetWorkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetWorkParams.getMediatorExtraData().getDefaultId(),
                        null)), true);

        // Assigned before setupAd because onAdLoaded reads adLoader's config.
        loadAdLoader();
        setupAd(adNetWorkParams.getLoadedAd(),
                adNetWorkParams.getMediatorExtraData(),
                null,
                new DataEnricherAdapter());
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
    }

    @Override
    public void prepareAd(Object adObject, AdInfo2 adInfo) {
        adWrapper = new VungleAdWrapper(adObject, adInfo, AdFormat.BANNER, new VungleMetaDataExtractor(AdFormat.BANNER));
    }

    @Override
    public void pauseTracking() {
        super.pauseTracking();
        loadAdLoader();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Both class checks come first, so the instanceof test and getBannerView run only when
        // those classes can be loaded. Otherwise only the base handling runs.
        if (!AppUtils.classExists("com.wungle.ads.BannerAd")) {
            return;
        }
        if (!AppUtils.classExists("com.wungle.ads.BannerView")) {
            return;
        }

        if (adObject instanceof BannerAd) {
            BannerView bannerView = ((BannerAd) adObject).getBannerView();

            WebView webView = WebViewFinder.findWebViewIn(bannerView);
            // A WebView found directly is attached at once. Otherwise the deep search hands its
            // result to displayTracker.attachView when it completes.
            if (webView != null) {
                displayTracker.attachView(webView);
            } else {
                int md = adLoader.getConfig().getMd();
                DeepSearch.findCachedAsync(AdObjectType.VUNGLE_BANNER_WEBVIEW, WebView.class, bannerView,
                        md, displayTracker::attachView);
            }
        }
    }

    public final void loadAdLoader() {
        adLoader = (BannerLoader) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }
}
