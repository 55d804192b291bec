/*
 * Builds interstitial network settings from a JSON object. The constructor narrows configJson to
 * its "interstitial" child when there is one. It then runs parseConfig, which does the base
 * parsing and fills tagDetails from the "tag" entry and objConfig from the "obj" entry. A missing
 * entry gives an empty details object instead of null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobInterstitialConfig extends CidResolvingConfigBase {

    public RefGenericConfigAdNetworksDetails objConfig;

    public AdMobInterstitialConfig(JSONObject jsonObject) {
        super(AdObjectType.ADMOB_INTERSTITIAL_CID, jsonObject, "interstitial");
        // optJSONObject returns null for an absent or non-object key, so in that case configJson
        // keeps the value the base constructor gave it.
        if (jsonObject != null && jsonObject.optJSONObject("interstitial") != null) {
            configJson = jsonObject.optJSONObject("interstitial");
        }

        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        loadTagConfig();
        loadObjConfig();
    }

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public final void loadObjConfig() {
        JSONObject objJson = configJson.optJSONObject("obj");
        objConfig = objJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(objJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadTagConfig() {
        JSONObject jsonObject = configJson.optJSONObject("tag");
        tagDetails = jsonObject == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

}
