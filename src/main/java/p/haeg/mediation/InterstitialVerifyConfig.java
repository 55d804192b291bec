package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Reads the "interstitial" section through FyberFormatConfig and adds no fields.
 */
public class InterstitialVerifyConfig extends FyberFormatConfig {

    public InterstitialVerifyConfig(JSONObject adConfig) {
        super(adConfig, "interstitial");
    }
}
