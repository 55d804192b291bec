package p.haeg.mediation;

import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * The ironSource banner's verifier, made by the network registry for a banner ironSource filled (the banner hook
 * resolves it on each impression): the loaded ad is the banner layout; the web view the creative renders in is found
 * in its view tree and tracked, and the bid's creative id is read by the wrapper (BannerAdWrapper2).
 */
public class IronSourceBannerAdapter extends BaseFullscreenAdapter {
    public IronSourceBannerAd bannerConfig;

    public IronSourceBannerAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.IRONSOURCE,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // The config is read before setupAd, because prepareAd hands it to the wrapper.
        bannerConfig = (IronSourceBannerAd) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new BannerAdWrapper2(ad, adData, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        adWrapper.onAdLoaded(ad);
        if (ad instanceof View) {
            WebView webView = WebViewFinder.findWebViewIn((View) ad);
            if (webView != null) {
                displayTracker.attachView(webView);
            }
        }
    }
}
