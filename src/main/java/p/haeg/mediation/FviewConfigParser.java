/*
 * Reads the "banner" section of a config JSON and turns its "data", "wv" and "fview" objects into
 * config instances with Gson. Any object that is absent becomes an empty default instance. Parsing
 * happens once, in the constructor.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class FviewConfigParser {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts as an empty object, so a null config or one without a "banner" object still parses to
     * defaults.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails fviewConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public FviewConfigParser(JSONObject configJson) {
        if (configJson != null) {
            if (configJson.optJSONObject("banner") != null) {
                bannerJson = configJson.optJSONObject("banner");
            }
        }
        parseAllConfigs();
    }

    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    /**
     * Each step reads only bannerJson and writes its own field, so their order does not matter.
     */
    public final void parseAllConfigs() {
        parseDataConfig();
        parseWvConfig();
        parseFviewConfig();
    }

    public final void parseDataConfig() {
        JSONObject dataJson = bannerJson.optJSONObject("data");
        // A missing "data" object yields a new empty instance. Otherwise the JSON is serialised to
        // a string and parsed again by Gson.
        dataConfig = dataJson == null
                ? new RefJsonConfigAdNetworksDetails()
                : gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseFviewConfig() {
        JSONObject fviewJson = bannerJson.optJSONObject("fview");
        fviewConfig = fviewJson == null
                ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(fviewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWvConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        wvConfig = wvJson == null
                ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
