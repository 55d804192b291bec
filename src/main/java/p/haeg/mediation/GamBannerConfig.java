/*
 * Holds the banner ad configuration taken from the "banner" sub-object of the supplied JSON, runs
 * the base parsing, and then loads tag details from that object's "tag" entry.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamBannerConfig extends CidResolvingConfigBase {
    public GamBannerConfig(JSONObject jSONObject) {
        super(AdObjectType.GAM_BANNER_CID, null, null);
        // The "banner" object replaces configJson only when both the input and that key are
        // present; otherwise configJson keeps whatever the base constructor set.
        if (jSONObject != null && jSONObject.optJSONObject("banner") != null) {
            this.configJson = jSONObject.optJSONObject("banner");
        }
        parseConfig();
    }

    public final void loadTagDetails() {
        JSONObject optJSONObject = this.configJson.optJSONObject("tag");
        // A missing "tag" entry yields a default-constructed details object rather than null, so
        // tagDetails is set after every call; a present entry is mapped by Gson from its string
        // form.
        this.tagDetails = optJSONObject == null ? new RefJsonConfigAdNetworksDetails() : this.gson.fromJson(optJSONObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        loadTagDetails();
    }
}
