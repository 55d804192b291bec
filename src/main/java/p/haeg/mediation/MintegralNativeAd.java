/*
 * Adapts Mintegral CampaignEx native ads. prepareAd resolves an adapter through the factory and,
 * unless shouldSkip says otherwise, takes the request and network configs from its handler or
 * builds defaults. buildAdInstance then reads the network config's SDK.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAd extends BaseAdAdapter<CampaignEx>  {


    public MintegralNativeAd(MediationParams mediationParams) {
        super(mediationParams, null);
        // Gives adRequestConfig a value before prepareAd runs.
        adRequestConfig = new JsonDataExtractor();
    }

    /**
     * Depends on adNetworkConfig having been set, as prepareAd does.
     */
    @Override
    public AdPayload buildAdInstance(CampaignEx ad, JSONObject networkConfig) { return new AdPayload(ad.getCampaignUnitId(), adNetworkConfig.getAdSdk()); }

    @Override
    public void prepareAd(CampaignEx adObject) {

        String campaignUnitId = adObject.getCampaignUnitId();
        adConfig = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createTrackingData(adObject, new AdInfo2(AdSdk.MINTEGRAL, adObject, AdFormat.NATIVE, campaignUnitId), "mintegral"));

        if (shouldSkip(adConfig, "mintegral")) {
            // Skipping leaves both configs as they were before this call.
            return;
        }

        AdHandler adHandler = adConfig.getHandler();
        if (adHandler != null) {
            adRequestConfig = adHandler.getAdRequestConfig();
            adNetworkConfig = adHandler.getAdNetworkConfig();
        } else {
            // With no handler, fresh defaults are built around the same campaign unit id.
            adRequestConfig = new JsonDataExtractor();
            adNetworkConfig = new NativeMintegralAd(adObject, new AdInfo2(AdSdk.MINTEGRAL, adObject, AdFormat.NATIVE, campaignUnitId));
        }
    }

    @Override
    public Object getAdPayload() {
        return null;
    }


}
