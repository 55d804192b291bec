package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Passes "banner" as the section name to AdNetworkConfig8.
 */
public class BannerConfig2 extends AdNetworkConfig8 {
    public BannerConfig2(JSONObject jSONObject) {
        super(jSONObject, "banner");
    }
}
