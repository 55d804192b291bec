package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Mediation config built from the "banner" section of the given JSON.
 */
public class BannerAdConfig extends MediationConfig2 {

    public BannerAdConfig(JSONObject configJson) {
        super(configJson, "banner");
    }
}
