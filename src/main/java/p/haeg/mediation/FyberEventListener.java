package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

/**
 * The Fyber banner's verifier, made by the banner hook on each show and by the registry's Fyber banner handler
 * (GamBannerStrategy): the loaded ad is the banner's container; the web view the creative renders in is found in its
 * view tree and tracked.
 */
public class FyberEventListener extends BannerWebViewVerifier<FyberBannerConfig> {

    public FyberEventListener(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, AdSdk.FYBER, FyberBannerConfig.class);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new FyberBannerSpotWrapper(ad, adData, bannerConfig);
    }
}
