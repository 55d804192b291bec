/*
 * Base for fullscreen format configs. The constructor lets MediationFormatConfig build from the
 * JSON and key, and replaces jsonConfig with the section under that key when it is present.
 * loadConfigs then fills the mediation details and the "dpc", "wv", "wv_p", "data" and "ac"
 * entries with Gson. Each missing entry gives an empty details object. Subclasses may override
 * loadConfigs, while the individual loaders are final.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AppLovinFullscreenConfigBase extends MediationFormatConfig {
    public RefDynamicPollerConfigAdNetworksDetails dpcConfig;
    public RefGenericConfigAdNetworksDetails wvPConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails acConfig;

    public AppLovinFullscreenConfigBase(JSONObject jsonObject, String configKey) {
        super(jsonObject, configKey);
        // If the key is absent, jsonConfig keeps whatever MediationFormatConfig set, and the
        // loaders read from that.
        if (jsonObject != null && jsonObject.has(configKey)) {
            jsonConfig = jsonObject.optJSONObject(configKey);
        }
        // This runs last, after jsonConfig is settled, because every loader reads from it.
        loadConfigs();
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own field
     * initializers, and values set there can be overwritten.
     */
    public void loadConfigs() {
        loadMediationDetails();
        loadDpcConfig();
        loadWvConfig();
        loadWvPConfig();
        loadDataConfig();
        loadAcConfig();
    }

    public RefGenericConfigAdNetworksDetails getAcConfig() {
        return acConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getDpcConfig() {
        return dpcConfig;
    }

    /**
     * Where the ad's JSON data is searched: the keys it must have, how many, and the depth.
     */
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void loadAcConfig() {
        JSONObject jsonObject = jsonConfig.optJSONObject("ac");
        acConfig = jsonObject == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDataConfig() {
        JSONObject dataJson = jsonConfig.optJSONObject("data");
        dataConfig = dataJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadDpcConfig() {
        JSONObject jsonObject = jsonConfig.optJSONObject("dpc");
        // A missing or non-object "dpc" entry gives an empty details object. The other loaders
        // apply the same rule to their own keys.
        dpcConfig = jsonObject == null ? new RefDynamicPollerConfigAdNetworksDetails() : gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
    }

    public final void loadWvConfig() {
        JSONObject wvJson = jsonConfig.optJSONObject("wv");
        wvConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadWvPConfig() {
        JSONObject wvJson = jsonConfig.optJSONObject("wv_p");
        // This reads the "wv_p" key, which is separate from the "wv" key read by loadWvConfig.
        wvPConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
