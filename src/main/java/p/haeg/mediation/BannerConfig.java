/*
 * Holds the banner section of a configuration JSON as six Gson-parsed settings objects, one per
 * sub-key: g_obj, wv, listener, ad_obj, cid and cview. The constructor picks out the "banner"
 * object and calls loadAll, which runs each loader. Every loader reads only bannerJson and writes
 * only its own field, so their order does not matter. A missing or non-object sub-key yields a
 * default-constructed details object, so after construction none of the six fields is null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerConfig {
    /**
     * Starts as an empty object so the loaders still run, and fall back to defaults, when the
     * input has no usable banner section.
     */
    public JSONObject bannerJson;

    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails adObjConfig;
    public RefGenericConfigAdNetworksDetails genericObjConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails listenerConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefGenericConfigAdNetworksDetails customViewConfig;

    public BannerConfig(JSONObject configObject) {
        this.bannerJson = new JSONObject();
        // optJSONObject returns null both when "banner" is absent and when it is not an object;
        // either case, or a null configObject, keeps the empty object.
        if (configObject != null && configObject.optJSONObject("banner") != null) {
            this.bannerJson = configObject.optJSONObject("banner");
        }
        loadAll();
    }

    public RefGenericConfigAdNetworksDetails getAdObj() {
        return adObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getCustomView() {
        return customViewConfig;
    }

    public RefStringConfigAdNetworksDetails getCid() {
        return cidConfig;
    }

    public RefGenericConfigAdNetworksDetails getGObj() {
        return genericObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebView() {
        return webViewConfig;
    }

    public final void loadAdObj() {
        JSONObject configJSON = bannerJson.optJSONObject("ad_obj");
        if (configJSON == null) {
            adObjConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The sub-object is turned back into text because Gson parses a string here, not an
        // org.json object.
        adObjConfig = gson.fromJson(configJSON.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadCustomView() {
        JSONObject configJSON = bannerJson.optJSONObject("cview");
        if (configJSON == null) {
            customViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        customViewConfig = gson.fromJson(configJSON.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadCid() {
        JSONObject configJSON = bannerJson.optJSONObject("cid");
        if (configJSON == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // cid alone is parsed into the string-valued details type, matching the return type of
        // getCid.
        cidConfig = gson.fromJson(configJSON.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadGObj() {
        JSONObject configJSON = bannerJson.optJSONObject("g_obj");
        if (configJSON == null) {
            genericObjConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericObjConfig = gson.fromJson(configJSON.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadListener() {
        JSONObject configJSON = bannerJson.optJSONObject("listener");
        if (configJSON == null) {
            listenerConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        listenerConfig = gson.fromJson(configJSON.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Public and final, so calling it again reparses the current bannerJson and replaces all six
     * fields.
     */
    public final void loadAll() {
        loadGObj();

        loadWebView();

        loadListener();

        loadAdObj();

        loadCid();

        loadCustomView();
    }

    public final void loadWebView() {
        JSONObject configJSON = bannerJson.optJSONObject("wv");
        if (configJSON == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(configJSON.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
