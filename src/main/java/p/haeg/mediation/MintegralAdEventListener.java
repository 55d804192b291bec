package p.haeg.mediation;

import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * The Mintegral banner's verifier, made by the banner hook on each load (and by the network registry for a banner
 * Mintegral filled under a mediator): the loaded ad is the banner view; the web view the creative renders in is found
 * in its view tree and tracked.
 */
public class MintegralAdEventListener extends BaseFullscreenAdapter {
    public BannerAdConfig2 bannerConfig;

    public MintegralAdEventListener(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.MINTEGRAL,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // The config is read before setupAd, because prepareAd hands it to the wrapper.
        bannerConfig = (BannerAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.BANNER);
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new MintegralBannerWrapper(ad, adData, bannerConfig);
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
