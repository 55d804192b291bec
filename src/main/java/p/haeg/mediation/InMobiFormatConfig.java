/*
 * Base class of the InMobi per-format configs. The constructor takes the sub-object named by its
 * second argument. loadConfig maps that sub-object's "tag" section onto jsonConfig and its "wv"
 * section onto genericConfig, and subclasses override loadConfig to read more sections.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class InMobiFormatConfig {

    public RefJsonConfigAdNetworksDetails jsonConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;

    // maps the JSON sections onto the config models
    public final Gson gson;
    public JSONObject configJson;

    public InMobiFormatConfig(JSONObject jsonObject, String adNetwork) {
        this.gson = new GsonBuilder().create();
        // Starts empty so that the loaders never read a null object when the section is missing.
        this.configJson = new JSONObject();
        if (jsonObject != null && jsonObject.optJSONObject(adNetwork) != null) {
            this.configJson = jsonObject.optJSONObject(adNetwork);
        }
        // Runs from the constructor, so an override in a subclass runs before that subclass's own
        // field initializers.
        loadConfig();
    }

    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return this.jsonConfig;
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return this.genericConfig;
    }

    public void loadConfig() {
        parseTagConfig();
        parseWvConfig();
    }

    public final void parseTagConfig() {
        final JSONObject tagObj = configJson.optJSONObject("tag");
        // A missing "tag" gives a default model, so getJsonConfig is not null after construction;
        // "wv" below works the same way.
        this.jsonConfig = tagObj == null ? new RefJsonConfigAdNetworksDetails() :
                gson.fromJson(tagObj.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public void parseWvConfig() {
        final JSONObject wvObj = configJson.optJSONObject("wv");
        this.genericConfig = wvObj == null ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(wvObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}
