package p.haeg.mediation;

import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * A banner verifier whose loaded ad is the banner's view: the network's banner config is read before setupAd (prepareAd
 * hands it to the wrapper), and the web view the creative renders in is found in the view tree and tracked.
 */
public abstract class BannerWebViewVerifier<C> extends BaseFullscreenAdapter {
    public C bannerConfig;

    protected BannerWebViewVerifier(AdNetworkParams adNetworkParams, AdSdk adSdk, Class<C> configType) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        adSdk,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        bannerConfig = configType.cast(AdapterManager.getInstance().getAdapter(adSdk, AdFormat.BANNER));
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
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
