/*
 * Prepares a Google native ad for processing by finding which mediated network served it and
 * installing that network's request and data handlers. prepareAd names the adapter class from the
 * ad's response info and builds an AdInfo2 with credentials and the winning buyer. It then asks
 * AdNetworkAdapterFactory for a matching adapter and takes its handler's components, falling back
 * to GAM handlers when the adapter has no handler.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.nativead.NativeAd;

import org.json.JSONObject;

public class GamNativeAdProcessor extends BaseAdAdapter<NativeAd> {
    public final AdSdk adSdk;
    public final NativeAdReflectionIds callback;

    public GamNativeAdProcessor(MediationParams mediationParams, NativeAdReflectionIds callback) {
        // Each instance gets its own GamNativeDataEnricher; placementId is an inherited field
        // filled from the params.
        super(mediationParams, new GamNativeDataEnricher());
        adSdk = mediationParams.getAdSdk();
        this.callback = callback;
        placementId = mediationParams.getPlacementId();
    }

    @Override
    public AdPayload buildAdInstance(NativeAd ad, JSONObject object) {
        // The ad and JSON are not used; the payload names only the wrapper's SDK.
        return new AdPayload(null, adNetworkConfig.getAdSdk());
    }

    @Override
    public void prepareAd(NativeAd ad) {
        String mediationAdapterClassName;
        // A null ad or missing response info falls back to GAM's own name as the adapter class
        // name.
        if (ad != null && ad.getResponseInfo() != null) {
            mediationAdapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
        } else {
            mediationAdapterClassName = AdSdk.GAM.getName();
        }
        AdFormat format = AdFormat.NATIVE;
        AdInfo2 adInfo = new AdInfo2(adSdk, ad, format, placementId);
        // With a null ad, null response info is passed on rather than dereferenced.
        ResponseInfoHelper.passCredentials(ad != null ? ad.getResponseInfo() : null, adInfo);
        ResponseInfoHelper.findWinningBuyer(ad, adInfo, mediationAdapterClassName);
        adConfig = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createTrackingData(ad, adInfo, mediationAdapterClassName));
        // A skipped adapter returns early, leaving adRequestConfig and adNetworkConfig as they
        // were before this call.
        if (shouldSkip(adConfig, mediationAdapterClassName)) {
            return;
        }
        AdHandler components = adConfig.getHandler();
        if (components != null) {
            adRequestConfig = components.getAdRequestConfig();
            adNetworkConfig = components.getAdNetworkConfig();
        } else {
            // no mediated components, fall back to the GAM handlers
            adRequestConfig = new NativeAdJsonParser();
            AdSdk sdk = AdSdk.GAM;
            // The fallback extractor is always keyed to GAM, whatever adSdk came from the params,
            // and its AdInfo2 carries no extra data.
            adNetworkConfig = new NativeAdWrapper(sdk, new AdInfo2(sdk, ad, format), callback);
        }
    }

    @Override
    public Object getAdPayload() {
        return null;
    }
}
