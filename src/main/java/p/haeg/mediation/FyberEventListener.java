package p.haeg.mediation;

import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * The Fyber banner's verifier, made by the banner hook on each show and by the registry's Fyber banner handler
 * (GamBannerStrategy): the loaded ad is the banner's container; the web view the creative renders in is found in its
 * view tree and tracked.
 */
public class FyberEventListener extends BaseFullscreenAdapter {
    public BannerConfig2 bannerConfig;

    public FyberEventListener(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.FYBER,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // The config is read before setupAd, because prepareAd hands it to the wrapper.
        bannerConfig = (BannerConfig2) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.BANNER);
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new FyberBannerWrapper2(ad, adData, bannerConfig);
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
