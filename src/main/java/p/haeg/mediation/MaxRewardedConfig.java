/*
 * Reads a rewarded ad config from JSON. After the base initialize, it turns the max_adview and wv
 * objects into detail objects with gson. A missing entry, or one that is not an object, gives an
 * empty default instead of null, so both getters return non-null once initialize has run. Before
 * that they return null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MaxRewardedConfig extends ConfigBasedAd {

    public RefGenericConfigAdNetworksDetails maxAdviewConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public MaxRewardedConfig(JSONObject configJson) {
        super("rewarded", configJson);
    }

    @Override
    public void initialize() {
        super.initialize();
        parseMaxAdviewConfig();
        parseWvConfig();
    }

    public RefGenericConfigAdNetworksDetails getMaxAdviewConfig() {
        return maxAdviewConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseMaxAdviewConfig() {
        JSONObject req = config.optJSONObject("max_adview");
        // gson maps the JSON text onto the details class and drops keys the class does not
        // declare.
        maxAdviewConfig = (req == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(req.toString(), RefGenericConfigAdNetworksDetails.class);
    }


    public final void parseWvConfig() {
        JSONObject req = config.optJSONObject("wv");
        wvConfig = (req == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(req.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}
