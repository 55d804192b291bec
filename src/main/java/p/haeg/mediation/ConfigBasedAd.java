/*
 * Holds one network's configuration for an ad. The constructor keeps the sub-object named
 * configName and then calls initialize, which parses that sub-object's "raw" entry with Gson into
 * networkDetails. Subclasses that override initialize must still call parseRawDetails, or
 * networkDetails stays null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class ConfigBasedAd extends PlayerConfigParser {

    public JSONObject config = new JSONObject();
    public RefStringConfigAdNetworksDetails networkDetails;
    public final Gson gson = new GsonBuilder().create();

    public ConfigBasedAd(String configName, JSONObject config) {
        super(config, configName);
        // If config is null or has no such key, the empty JSONObject from the field initializer is
        // kept.
        if (config != null && config.optJSONObject(configName) != null) {
            this.config = config.optJSONObject(configName);
        }
        // This call runs from the constructor, so an override of initialize runs before the
        // subclass's own field initializers.
        initialize();
    }

    public void initialize() {
        parseRawDetails();
    }

    public final void parseRawDetails() {
        JSONObject rawJson = config.optJSONObject("raw");
        // With no "raw" object, an empty details instance is used, so getNetworkDetails returns
        // non-null after parsing.
        networkDetails = rawJson == null
                ? new RefStringConfigAdNetworksDetails()
                : gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public RefStringConfigAdNetworksDetails getNetworkDetails() {
        return networkDetails;
    }
}
