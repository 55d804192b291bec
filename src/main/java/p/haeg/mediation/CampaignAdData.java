/*
 * Extracts metadata from a CampaignEx ad object for the mediation layer. setAdRef finds the
 * campaign, either as the referenced object itself or through a cached deep search inside it, then
 * copies its HTML, creative id, request id and a JSON form into fields. The getters serve those
 * fields, and getAdType reads the JSON. release() nulls everything, so a later setAdRef call
 * searches again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CampaignAdData extends BaseMetaDataExtractor<Object> {

    public final ConfigBasedAd adContext;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public CampaignEx campaign;
    public String adHtml;
    public String creativeId;
    public String requestId;
    public JSONObject adJson;
    public final AdObjectType loader;

    public CampaignAdData(ConfigBasedAd adContext, AdSdk adSdk, AdFormat adFormat, AdObjectType loader) {
        this.adContext = adContext;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.loader = loader;
    }

    @Override
    public void setAdRef(WeakReference<Object> adRef) {
        // Extraction runs once per campaign; only after release() clears the campaign does a new
        // reference get examined.
        if (campaign != null) {
            return;
        }
        // Returns early when AppUtils.classExists reports the CampaignEx class absent, so the
        // instanceof check and cast below are never reached in that case.
        if (!AppUtils.classExists("com.nbridge.msdk.foundation.entity.CampaignEx")) {
            return;
        }
        if (adRef.get() instanceof CampaignEx) {
            campaign = (CampaignEx) adRef.get();
        } else {
            // The search depth is the getActualMd value minus 2, but never below 5; for example, 9
            // gives 7 and 4 gives 5.
            campaign = DeepSearch.findCached(loader, CampaignEx.class, adRef.get(), Math.max(adContext.getNetworkDetails().getActualMd(adSdk, adFormat) - 2,5));
            if (campaign == null) {
                return;
            }
        }

        adHtml = campaign.getAdHtml();
        // A creative id of 0 falls back to the campaign id: 0 with id "abc" gives "abc", while 42
        // gives "42".
        creativeId = campaign.getCreativeId() == 0 ? campaign.getId() : String.valueOf(campaign.getCreativeId());
        requestId = campaign.getRequestId();
        adJson = AdJsonUtils.toJsonObject(campaign, new CampaignJsonMapper());
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public AdType getAdType() {
        if (adJson == null) {
            return AdType.UNKNOWN;
        }
        // Only the nativeVideoTracking key marks a video; any other JSON yields UNKNOWN.
        if (adJson.has("nativeVideoTracking")) {
            return AdType.VIDEO;
        }
        return AdType.UNKNOWN;
    }

    @Override
    public String getPlacementId() {
        // Null and empty creative ids both come back as an empty string, so callers never receive
        // null here.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getTagId() {
        return adHtml;
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        campaign = null;
        adJson = null;
        requestId = null;
        creativeId = null;
        adHtml = null;
    }
}
