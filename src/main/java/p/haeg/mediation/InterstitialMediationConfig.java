/*
 * A MediationFormatConfig fixed to the "interstitial" section of the given config.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class InterstitialMediationConfig extends MediationFormatConfig {

    public InterstitialMediationConfig(JSONObject config) {
        super(config, "interstitial");
    }
}
