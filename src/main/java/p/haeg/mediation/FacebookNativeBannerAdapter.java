package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.NativeBannerAd;

import org.json.JSONObject;

/**
 * Builds payloads for native banner ads, using the placement id as the owner id.
 */
public class FacebookNativeBannerAdapter extends BaseAdAdapter<NativeBannerAd> {

    public FacebookNativeBannerAdapter(MediationParams mediationParams) {
        super(mediationParams, null);
    }

    @Override
    public AdPayload buildAdInstance(NativeBannerAd nativeBannerAdWrapper, JSONObject data) {
        return new AdPayload(nativeBannerAdWrapper.getPlacementId(), adNetworkConfig.getAdSdk());
    }

    @Override
    public void prepareAd(NativeBannerAd nativeBannerAdWrapper) {
        // The configs and the handler are assigned only here. buildAdInstance and refreshAd dereference
        // adNetworkConfig, so prepareAd must run first.
        adRequestConfig = new NativeAdSerializer();
        String adOWnerDId = nativeBannerAdWrapper.getPlacementId();

        adNetworkConfig = new FacebookNativeBannerAd(new AdInfo2(
                AdSdk.FACEBOOK,
                nativeBannerAdWrapper,
                AdFormat.NATIVE,
                adOWnerDId)
        );
        // The base reads the ad through its handler, as the registry's native handlers give it.
        adConfig = new NativeStoredAdapter(createTrackingData(nativeBannerAdWrapper, ((FacebookNativeBannerAd) adNetworkConfig).source, "FacebookAdapter"), new AdHandler(adRequestConfig, adNetworkConfig));
    }

    @Override
    public Object getAdPayload() {
        // Always returns null.
        return null;
    }

    @Override
    public void refreshAd() {
        adNetworkConfig.onReset();
    }
}
