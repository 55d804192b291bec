/*
 * Resolves a verification adapter for a native ad when the ad is prepared, and builds a payload
 * from the placement id and the ad SDK. prepareAd stores the resolved adConfig and, unless the ad
 * is skipped, takes the request and network configs from its handler. buildAdInstance then reads
 * those stored values.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.NativeAd;

import org.json.JSONObject;

public class NativeFacebookAdapter extends BaseAdAdapter<NativeAd> {

    public NativeFacebookAdapter(MediationParams mediationParams) {
        super(mediationParams, null);

    }

    @Override
    public AdPayload buildAdInstance(NativeAd adObject, JSONObject extraObjectResponse) {
        // Reads adNetworkConfig, which prepareAd assigns only when the ad is not skipped.
        return new AdPayload(
                adObject.getPlacementId(),
                adNetworkConfig.getAdSdk()
        );
    }

    @Override
    public void prepareAd(NativeAd adObject) {
        AdSdk adSdk = AdSdk.FACEBOOK;
        // The AdInfo2 uses the placementId field rather than reading it from the ad object.
        AdInfo2 adInfo = new AdInfo2(adSdk, adObject, AdFormat.NATIVE, placementId);
        adInfo.setSdk(adSdk);
        adConfig = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createTrackingData(adObject, adInfo, "FacebookAdapter"));
        // On a skip, adRequestConfig and adNetworkConfig keep whatever values they had before.
        if (shouldSkip(adConfig, "FacebookAdapter")) {
            return;
        }
        AdHandler handler = adConfig.getHandler();
        adRequestConfig = handler.getAdRequestConfig();
        adNetworkConfig = handler.getAdNetworkConfig();
    }

    @Override
    public Object getAdPayload() {
        return null;
    }
}
