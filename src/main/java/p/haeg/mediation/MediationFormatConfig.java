/*
 * Holds one format's section of a mediation config and its parsed details. The section found under
 * configKey replaces the empty default JSON, and Gson then maps it to RefConfigMediationDetails.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.mediations.RefConfigMediationDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MediationFormatConfig {
    public RefConfigMediationDetails mediationDetails;
    public final Gson gson = new GsonBuilder().create();
    public JSONObject jsonConfig = new JSONObject();

    public MediationFormatConfig(JSONObject jsonObject, String configKey) {

        if (jsonObject != null && jsonObject.has(configKey)) {
            // If the key holds a non-object value, optJSONObject gives null, and the details fall
            // back to an empty object.
            jsonConfig = jsonObject.optJSONObject(configKey);
        }
        loadMediationDetails();
    }

    public Integer getMd() {
        return mediationDetails.getMd();
    }

    public void loadMediationDetails() {
        mediationDetails = jsonConfig == null ? new RefConfigMediationDetails() : gson.fromJson(jsonConfig.toString(), RefConfigMediationDetails.class);
    }
}
