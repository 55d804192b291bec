/*
 * Parses the "rewarded" section of a network config into generic details from its "adview" entry
 * and JSON details from its "data" entry, and uses empty details for a missing entry. The
 * constructor selects the section and then runs parseConfigs, so the getters return filled objects
 * afterwards.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class FacebookRewardedConfig extends PlayerConfigParser {

    /**
     * Field initializers run before the constructor body, so gson is ready when parseConfigs is
     * called there.
     */
    public final Gson gson = new GsonBuilder().create();
    public RefGenericConfigAdNetworksDetails genericConfig;
    public RefJsonConfigAdNetworksDetails jsonConfig;

    /**
     * Starts as an empty object so that, when the config or its "rewarded" section is absent, the
     * parsers find no entries instead of failing.
     */
    public JSONObject rewardedJson = new JSONObject();

    public FacebookRewardedConfig(JSONObject configJson) {
        super(configJson, "rewarded");
        if (configJson != null && configJson.optJSONObject("rewarded") != null) {
            this.rewardedJson = configJson.optJSONObject("rewarded");
        }
        parseConfigs();

    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return this.genericConfig;
    }

    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return this.jsonConfig;
    }


    public final void parseAdViewConfig() {

        JSONObject adviewConfigJson = rewardedJson.optJSONObject("adview");
        genericConfig = (adviewConfigJson == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(adviewConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);

    }

    public final void parseDataConfig() {
        JSONObject dataJson = rewardedJson.optJSONObject("data");
        jsonConfig = (dataJson == null) ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseConfigs() {
        parseDataConfig();
        parseAdViewConfig();
    }

}
