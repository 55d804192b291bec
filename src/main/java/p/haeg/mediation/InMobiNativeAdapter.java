package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeAdapter extends BaseAdAdapter<InMobiNative> {

    public InMobiNativeAdapter(MediationParams params) {
        // The mapper is replaced again in prepareAd, so each bound ad gets a fresh one.
        super(params, null);
        adRequestConfig = new InMobiNativeJsonMapper();
    }

    @Override
    public AdPayload buildAdInstance(InMobiNative adRef, JSONObject networkData) {
        // Built from adNetworkConfig, which prepareAd sets; adRef and networkData are not read.
        return new AdPayload(adNetworkConfig.getAdUnitId(), adNetworkConfig.getAdSdk());
    }

    @Override
    public void prepareAd(InMobiNative adRef) {
        adRequestConfig = new InMobiNativeJsonMapper();
        adNetworkConfig = new InMobiNativeAd(adRef, new AdInfo2(AdSdk.INMOBI, adRef, AdFormat.NATIVE, ""));
        // The base reads the ad through its handler, as the registry's native handlers give it.
        adConfig = new NativeStoredAdapter(createTrackingData(adRef, ((InMobiNativeAd) adNetworkConfig).adContext, "InMobi"), new AdHandler(adRequestConfig, adNetworkConfig));
    }

    @Override
    public Object getAdPayload() {
        return null;
    }
}
