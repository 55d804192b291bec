package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Reads the "interstitial" section through AdNetworkConfig8 and adds no fields.
 */
public class InterstitialVerifyConfig extends AdNetworkConfig8 {

    public InterstitialVerifyConfig(JSONObject adConfig) {
        super(adConfig, "interstitial");
    }
}
