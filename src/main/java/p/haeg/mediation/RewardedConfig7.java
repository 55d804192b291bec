package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Passes "rewarded" as the section name to AdNetworkConfig7.
 */
public class RewardedConfig7 extends AdNetworkConfig7 {
    public RewardedConfig7(JSONObject jSONObject) {
        super(jSONObject, "rewarded");
    }
}
