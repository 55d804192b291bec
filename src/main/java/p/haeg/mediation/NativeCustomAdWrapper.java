/*
 * Connects a custom-format native ad to tracking. prepareAd records the winning buyer and resolves
 * an adapter configuration. It then takes the request and network configs from that
 * configuration's handler, or falls back to built-in native defaults when there is no handler.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class NativeCustomAdWrapper extends BaseAdAdapter<NativeCustomFormatAd> {

    public final NativeAdReflectionIds adapterInfo;
    public final AdSdk adSdk;

    public NativeCustomAdWrapper(MediationParams info, NativeAdReflectionIds adapterInfo) {
        super(info, new GamNativeDataEnricher());
        this.adSdk = info.getAdSdk();
        this.adapterInfo = adapterInfo;
        this.placementId = info.getPlacementId();
    }

    @Override
    public void prepareAd(NativeCustomFormatAd ad) {
        AdInfo2 adData = new AdInfo2(adSdk, ad, AdFormat.NATIVE, placementId);
        ResponseInfoHelper.findWinningBuyer(ad, adData, "AdMobAdapter");
        adConfig = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createTrackingData(ad, adData, "AdMobAdapter"));
        // When shouldSkip returns true, the method stops here and leaves any earlier request and
        // network configs unchanged.
        if (shouldSkip(adConfig, "AdMobAdapter")) {
            return;
        }
        AdHandler adHandler = adConfig.getHandler();
        if (adHandler != null) {
            this.adRequestConfig = adHandler.getAdRequestConfig();
            this.adNetworkConfig = adHandler.getAdNetworkConfig();
        } else {
            this.adRequestConfig = new NativeAdJsonParser();
            this.adNetworkConfig = new GamNativeAd(adSdk, adData, adapterInfo);
        }

    }

    @Override
    public AdPayload buildAdInstance(NativeCustomFormatAd o, JSONObject jsonObj) {
        return new AdPayload(null, adNetworkConfig.getAdSdk());
    }

    @Override
    public Object getAdPayload() {
        return null;
    }


}
