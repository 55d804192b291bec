package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Passes "rewarded" as the section name to UnityFullscreenConfig.
 */
public class UnityRewardedConfig extends UnityFullscreenConfig {
    public UnityRewardedConfig(JSONObject jSONObject) {
        super(jSONObject, "rewarded");
    }
}
