package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Native section of the ad config. The details are parsed once, in the constructor.
 */
public class NativeAdConfig {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject nativeConfigJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails adNetworkDetails;

    public NativeAdConfig(JSONObject adConfig) {
        // With a null config or no "native" key, the empty object is kept and parseDataConfig
        // falls back to default details.
        if (adConfig != null && adConfig.optJSONObject("native") != null) {
            this.nativeConfigJson = adConfig.optJSONObject("native");
        }
        parseDataConfig();
    }

    public RefJsonConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    /**
     * Parses the "data" value from the nativeConfigJson JSON object and maps it to
     * a 'RefJsonConfigAdNetworksDetails' instance.
     * If "data" is absent or not a JSON object,
     * initializes with default 'RefJsonConfigAdNetworksDetails' instance.
     */
    public final void parseDataConfig() {
        JSONObject adNetworkObject = nativeConfigJson.optJSONObject("data");
        if (adNetworkObject == null) {
            adNetworkDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            // Gson ignores unknown keys; fields missing from the JSON keep their defaults.
            adNetworkDetails = gson.fromJson(adNetworkObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
