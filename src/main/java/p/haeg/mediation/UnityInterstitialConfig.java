package p.haeg.mediation;

import org.json.JSONObject;

public class UnityInterstitialConfig extends UnityFullscreenConfig {

    public UnityInterstitialConfig(JSONObject configJson) {
        // Reads the "interstitial" section of the config through UnityFullscreenConfig.
        super(configJson, "interstitial");
    }

}
