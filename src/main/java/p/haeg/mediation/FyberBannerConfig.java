package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Passes "banner" as the section name to FyberFormatConfig.
 */
public class FyberBannerConfig extends FyberFormatConfig {
    public FyberBannerConfig(JSONObject jSONObject) {
        super(jSONObject, "banner");
    }
}
