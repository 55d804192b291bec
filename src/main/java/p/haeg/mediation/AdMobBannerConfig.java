/*
 * Builds a config for one banner object type from the "banner" sub-object of the given JSON. It
 * parses the base config first and then a "tag" block into tagDetails.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobBannerConfig extends CidResolvingConfigBase {

    public AdMobBannerConfig(JSONObject cfg) {
        super(AdObjectType.ADMOB_BANNER_CID, null, null);
        // If cfg is null or has no "banner" object, configJson is left as the base constructor set
        // it, and parseConfig runs against that.
        if (cfg != null && cfg.optJSONObject("banner") != null) {
            this.configJson = cfg.optJSONObject("banner");
        }
        this.parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagConfig();
    }

    public final void parseTagConfig() {
        JSONObject block = configJson.optJSONObject("tag");
        // A missing "tag" block gives a default details object, so tagDetails is set after every
        // parse where configJson is present.
        this.tagDetails = block == null
                ? new RefJsonConfigAdNetworksDetails()
                : gson.fromJson(block.toString(), RefJsonConfigAdNetworksDetails.class);
    }


}
