package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeAdapter extends BaseAdAdapter<InMobiNative> {

    public InMobiNativeAdapter(MediationParams params) {
        // The mapper is replaced again in bindAd, so each bound ad gets a fresh one.
        super(params, null);
        adRequestConfig = new InMobiNativeJsonMapper();
    }

    @Override
    public AdPayload createAdUnit(InMobiNative adRef, JSONObject networkData) {
        // Built from adNetworkConfig, which bindAd sets; adRef and networkData are not read.
        return new AdPayload(adNetworkConfig.getAdUnitId(), adNetworkConfig.getAdDetails());
    }

    @Override
    public void bindAd(InMobiNative adRef) {
        adRequestConfig = new InMobiNativeJsonMapper();
        adNetworkConfig = new InMobiNativeAd(adRef, new AdInfo2(AdSdk.INMOBI, adRef, AdFormat.NATIVE, ""));
    }

    @Override
    public Object getAdPayload() {
        return null;
    }
}
