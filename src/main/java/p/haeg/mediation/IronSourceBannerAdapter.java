package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

/**
 * The ironSource banner's verifier, made by the network registry for a banner ironSource filled (the banner hook
 * resolves it on each impression): the loaded ad is the banner layout; the web view the creative renders in is found
 * in its view tree and tracked, and the bid's creative id is read by the wrapper (IronSourceBannerWrapper).
 */
public class IronSourceBannerAdapter extends BannerWebViewVerifier<IronSourceBannerAd> {

    public IronSourceBannerAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, AdSdk.IRONSOURCE, IronSourceBannerAd.class);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new IronSourceBannerWrapper(ad, adData, bannerConfig);
    }
}
