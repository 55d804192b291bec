/*
 * Binds AdConfigBase to the "rewarded" section key; adds no members.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class ChartboostRewardedConfig extends AdConfigBase {

    public ChartboostRewardedConfig(JSONObject configJson) {
        super(configJson, "rewarded");
    }
}
