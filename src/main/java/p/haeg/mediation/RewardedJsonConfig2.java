package p.haeg.mediation;

import org.json.JSONObject;

/**
 * The only difference from MediationConfig2 is the fixed "rewarded" section key.
 */
public class RewardedJsonConfig2 extends MediationConfig2 {

    public RewardedJsonConfig2(JSONObject configJson) {
        super(configJson, "rewarded");
    }

}
