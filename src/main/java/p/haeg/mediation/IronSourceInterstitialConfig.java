/*
 * Interstitial config for ironSource. The base gets the interstitial creative-id object type and
 * the "interstitial" key. The "interstitial" object replaces configJson when present, and
 * parseConfig then runs the base parsing before reading the "raw" entry.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends CidResolvingConfigBase {

    public RefStringConfigAdNetworksDetails rawConfig;

    public IronSourceInterstitialConfig(JSONObject configJson) {
        super(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, null, "interstitial");
        if (configJson != null && configJson.optJSONObject("interstitial") != null) {
            this.configJson = configJson.optJSONObject("interstitial");
        }
        // Runs after configJson has been taken from the section, so the entries are read from the
        // interstitial object.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseRawConfig();
    }

    public RefStringConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseRawConfig() {
        JSONObject req = configJson.optJSONObject("raw");
        // A missing "raw" entry gives an empty details object rather than null.
        rawConfig = (req == null) ? new RefStringConfigAdNetworksDetails() : gson.fromJson(req.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
