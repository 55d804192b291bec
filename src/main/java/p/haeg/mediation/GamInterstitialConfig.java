/*
 * Reads the GAM interstitial config. The "interstitial" section of the given JSON, when present,
 * becomes configJson. parseConfig then maps its "tag" section onto tagDetails and its "obj"
 * section onto genericDetails, and each falls back to an empty model when its section is missing.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamInterstitialConfig extends CidResolvingConfigBase {

    public RefGenericConfigAdNetworksDetails genericDetails;

    public GamInterstitialConfig(JSONObject jsonObject) {
        super(AdObjectType.GAM_INTERSTITIAL_CID, null, null);
        // A null JSON, or one without an "interstitial" object, leaves configJson as the base
        // class set it.
        if (jsonObject != null && jsonObject.optJSONObject("interstitial") != null) {
            configJson = jsonObject.optJSONObject("interstitial");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        // The base parse runs first, then the two sections; both loaders read configJson directly.
        super.parseConfig();
        loadTagDetails();
        loadGenericDetails();
    }

    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public final void loadGenericDetails() {
        JSONObject obj = configJson.optJSONObject("obj");
        genericDetails = obj != null ? gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class) : new RefGenericConfigAdNetworksDetails();
    }

    public final void loadTagDetails() {
        JSONObject tag = configJson.optJSONObject("tag");
        tagDetails = tag != null ? gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class) : new RefJsonConfigAdNetworksDetails();
    }

}
