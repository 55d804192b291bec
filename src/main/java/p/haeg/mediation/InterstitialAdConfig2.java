package p.haeg.mediation;

import org.json.JSONObject;

public class InterstitialAdConfig2 extends MediationConfig2 {

    /**
     * Reads its settings under the "interstitial" format name.
     */
    public InterstitialAdConfig2(JSONObject config) {
        super(config, "interstitial");
    }
}
