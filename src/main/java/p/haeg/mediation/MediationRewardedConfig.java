package p.haeg.mediation;

import org.json.JSONObject;

/**
 * The only difference from MediationFormatConfig is the fixed "rewarded" section key.
 */
public class MediationRewardedConfig extends MediationFormatConfig {

    public MediationRewardedConfig(JSONObject configJson) {
        super(configJson, "rewarded");
    }

}
