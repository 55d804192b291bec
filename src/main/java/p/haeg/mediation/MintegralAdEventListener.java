package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

/**
 * The Mintegral banner's verifier, made by the banner hook on each load (and by the network registry for a banner
 * Mintegral filled under a mediator): the loaded ad is the banner view; the web view the creative renders in is found
 * in its view tree and tracked.
 */
public class MintegralAdEventListener extends BannerWebViewVerifier<MintegralBannerConfig> {

    public MintegralAdEventListener(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, AdSdk.MINTEGRAL, MintegralBannerConfig.class);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new MintegralBannerWrapper(ad, adData, bannerConfig);
    }
}
