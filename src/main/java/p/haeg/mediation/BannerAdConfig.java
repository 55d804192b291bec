/*
 * Configuration for the banner format, built by passing the given JSON and the format name
 * "banner" to the shared format-config base.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class BannerAdConfig extends MediationFormatConfig {

    public BannerAdConfig(JSONObject configJson) {
        super(configJson, "banner");
    }
}
