package p.haeg.mediation;

import org.json.JSONObject;

public class RewardedConfig6 extends AdConfigBase {

    /**
     * Reads the "rewarded" section of the config through AdConfigBase.
     */
    public RewardedConfig6(JSONObject configJson) {
        super(configJson, "rewarded");
    }
}
