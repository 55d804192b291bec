package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.nativead.NativeAd;

import org.json.JSONObject;

/**
 * Native processor for GAM ads. It swaps in the mediated network's event handler and extractor
 * when the resolver supplies them.
 */
public class GamNativeAdProcessor extends NativeAdProcessor<NativeAd> {
    public final AdSdk adSdk;
    public final AdCallback callback;

    public GamNativeAdProcessor(MediationParams mediationParams, AdCallback callback) {
        super(mediationParams, new GamNativeAdExtractor());
        adSdk = mediationParams.getAdSdk();
        this.callback = callback;
        extraData = mediationParams.getExtraData();
    }

    @Override
    public AdContent createAdContent(NativeAd ad, JSONObject object) {
        // The ad and JSON are not used; the content comes only from the extractor's metadata.
        return new AdContent(null, dataExtractor.getMetaData());
    }

    @Override
    public void processAd(NativeAd ad) {
        // Without response info, GAM's own name stands in as the adapter class name.
        String mediationAdapterClassName;
        if (ad != null && ad.getResponseInfo() != null) {
            mediationAdapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
        } else {
            mediationAdapterClassName = AdSdk.GAM.getName();
        }
        AdFormat format = AdFormat.NATIVE;
        AdInfo2 adInfo = new AdInfo2(adSdk, ad, format, extraData);
        GamAdInfoHelper.applyResponseInfo(ad.getResponseInfo(), adInfo);
        GamAdInfoHelper.applyAd(ad, adInfo, mediationAdapterClassName);
        mediationResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(buildRequest(ad, adInfo, mediationAdapterClassName));
        // A true result returns before either handler is replaced.
        if (isMediated(mediationResult, mediationAdapterClassName)) {
            return;
        }
        NativeComponents components = mediationResult.getComponents();
        if (components != null) {
            eventHandler = components.getEventHandler();
            dataExtractor = components.getDataExtractor();
        } else {
            // no mediated components, fall back to the GAM handlers
            eventHandler = new DefaultEventHandler();
            AdSdk sdk = AdSdk.GAM;
            // The fallback extractor is always keyed to GAM, whatever adSdk came from the params,
            // and its AdInfo2 carries no extra data.
            dataExtractor = new GamNativeDataExtractor(sdk, new AdInfo2(sdk, ad, format), callback);
        }
    }

    @Override
    public Object getAdditionalInfo() {
        return null;
    }
}
