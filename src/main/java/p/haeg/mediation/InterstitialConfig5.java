package p.haeg.mediation;

import org.json.JSONObject;

public class InterstitialConfig5 extends AdNetworkConfig7 {

    public InterstitialConfig5(JSONObject configJson) {
        // Reads the "interstitial" section of the config through AdNetworkConfig7.
        super(configJson, "interstitial");
    }

}
