/*
 * Turns the "banner" section of an ad network JSON config into four Gson-parsed detail objects,
 * read from the keys "view", "wv", "event" and "data". The constructor keeps an empty banner when
 * config is null or has no "banner" object, then calls loadAll. Each field therefore ends up
 * holding either a parsed object or a default-constructed one. The load methods are public and
 * read banner each time they run, so calling one again re-parses its section.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig {
    /**
     * Starts as an empty object so the loaders can call optJSONObject without a null check when
     * the config has no banner.
     */
    public JSONObject banner = new JSONObject();
    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefGenericConfigAdNetworksDetails webConfig;
    public RefStringConfigAdNetworksDetails eventConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public final Gson gson = new GsonBuilder().create();

    public AdNetworkConfig(JSONObject config) {
        if (config != null) {
            if (config.optJSONObject("banner") != null) {
                banner = config.optJSONObject("banner");
            }
        }
        loadAll();
    }


    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebConfig() {
        return webConfig;
    }

    public final void loadViewConfig() {
        JSONObject viewConfigJson = banner.optJSONObject("view");
        if (viewConfigJson != null) {
            // Parsing goes through the JSON text, and Gson ignores any key it cannot map to a
            // field of RefGenericConfigAdNetworksDetails.
            viewConfig = gson.fromJson(viewConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
        } else {
            viewConfig = new RefGenericConfigAdNetworksDetails();
        }
    }

    public final void loadDataConfig() {
        JSONObject dataConfigJson = banner.optJSONObject("data");
        if (dataConfigJson != null) {
            dataConfig = gson.fromJson(dataConfigJson.toString(), RefJsonConfigAdNetworksDetails.class);
        } else {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        }
    }

    public final void loadEventConfig() {
        JSONObject eventConfigJson = banner.optJSONObject("event");
        if (eventConfigJson != null) {
            eventConfig = gson.fromJson(eventConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
        } else {
            eventConfig = new RefStringConfigAdNetworksDetails();
        }
    }

    /**
     * The order has no effect on the result, because each loader reads only banner and writes only
     * its own field.
     */
    public final void loadAll() {
        loadEventConfig();
        loadDataConfig();
        loadWebConfig();
        loadViewConfig();
    }

    public void loadWebConfig() {
        JSONObject webConfigJson = banner.optJSONObject("wv");
        if (webConfigJson != null) {
            webConfig = gson.fromJson(webConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
        } else {
            webConfig = new RefGenericConfigAdNetworksDetails();
        }
    }
}
