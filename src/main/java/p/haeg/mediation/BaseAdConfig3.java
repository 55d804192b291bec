package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Base for configs stored under configKey. After loadConfigs, all seven detail fields are non-null,
 * and each missing key defaults to an empty details object.
 */
public abstract class BaseAdConfig3 extends MediationConfig2 {
    public RefDynamicPollerConfigAdNetworksDetails dpcConfig;
    public RefGenericConfigAdNetworksDetails wvPConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails acConfig;
    public RefGenericConfigAdNetworksDetails objConfig;
    public RefJsonConfigAdNetworksDetails tagConfig;

    public BaseAdConfig3(JSONObject jsonObject, String configKey) {
        super(jsonObject, configKey);
        // jsonConfig is replaced by the section before loadConfigs, so every loader reads keys
        // inside it. For example, {"x":{"ac":{...}}} with configKey "x" fills acConfig from the
        // inner "ac".
        if (jsonObject != null && jsonObject.has(configKey)) {
            jsonConfig = jsonObject.optJSONObject(configKey);
        }
        loadConfigs();
    }

    public void loadConfigs() {
        // Base details load first. The seven loaders each read their own key, so their order among
        // themselves does not matter.
        loadMediationDetails();
        loadDpcConfig();
        loadWvConfig();
        loadWvPConfig();
        loadDataConfig();
        loadAcConfig();
        loadObjConfig();
        loadTagConfig();
    }

    public RefGenericConfigAdNetworksDetails getAcConfig() {
        return acConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getDpcConfig() {
        return dpcConfig;
    }

    /**
     * Where the network's ad object sits in the mediator's ad ("obj").
     */
    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    /**
     * Where the ad's markup JSON sits ("tag").
     */
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    /**
     * Final because the constructor reaches it through loadConfigs.
     */
    public final void loadAcConfig() {
        JSONObject jsonObject = jsonConfig.optJSONObject("ac");
        acConfig = jsonObject == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDataConfig() {
        JSONObject dataJson = jsonConfig.optJSONObject("data");
        dataConfig = dataJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(dataJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDpcConfig() {
        JSONObject jsonObject = jsonConfig.optJSONObject("dpc");
        dpcConfig = jsonObject == null ? new RefDynamicPollerConfigAdNetworksDetails() : gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
    }

    public final void loadWvConfig() {
        JSONObject wvJson = jsonConfig.optJSONObject("wv");
        wvConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadObjConfig() {
        JSONObject objJson = jsonConfig.optJSONObject("obj");
        objConfig = objJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(objJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadTagConfig() {
        JSONObject tagJson = jsonConfig.optJSONObject("tag");
        tagConfig = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadWvPConfig() {
        JSONObject wvJson = jsonConfig.optJSONObject("wv_p");
        wvPConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
