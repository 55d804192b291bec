/*
 * Parses the "interstitial" section of a JSON configuration into six typed detail objects using
 * Gson. The constructor picks that section, or keeps an empty object, and then loadAll fills every
 * field. Each loader deserializes its own key ("wv", "ba", "raw", "cid", "lat", "res"), or falls
 * back to a default-constructed instance when the key is absent or not an object. Either way,
 * every field is set after construction.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class InterstitialAdConfig {
    /**
     * Starts as an empty object so the loaders still work when the input is null or has no
     * interstitial section.
     */
    public JSONObject json = new JSONObject();

    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails baConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefGenericConfigAdNetworksDetails resources;

    public InterstitialAdConfig(JSONObject jsonObject) {
        // A missing, null or non-object "interstitial" value leaves the empty default in place.
        if (jsonObject != null && jsonObject.optJSONObject("interstitial") != null) {
            json = jsonObject.optJSONObject("interstitial");
        }
        loadAll();
    }

    public void loadBaConfig() {
        JSONObject obj = json.optJSONObject("ba");
        // If the sub-object cannot be mapped to the target class, Gson throws, and the exception
        // escapes the constructor too.
        baConfig = obj != null ? gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class) : new RefGenericConfigAdNetworksDetails();
    }

    public final void loadCidConfig() {
        JSONObject obj = json.optJSONObject("cid");
        cidConfig = obj != null ? gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class) : new RefStringConfigAdNetworksDetails();
    }

    public final void loadLatConfig() {
        JSONObject obj = json.optJSONObject("lat");
        latConfig = obj != null ? gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class) : new RefStringConfigAdNetworksDetails();
    }

    /**
     * The loaders read json independently of each other, so their order does not matter; calling
     * this again after changing json rebuilds every field.
     */
    public final void loadAll() {
        loadWebViewConfig();
        loadBaConfig();
        loadRawConfig();
        loadCidConfig();
        loadLatConfig();
        loadResources();
    }

    public final void loadRawConfig() {
        JSONObject obj = json.optJSONObject("raw");
        rawConfig = obj != null ? gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class) : new RefStringConfigAdNetworksDetails();
    }

    public final void loadResources() {
        JSONObject res = json.optJSONObject("res");
        resources = res != null ? gson.fromJson(res.toString(), RefGenericConfigAdNetworksDetails.class) : new RefGenericConfigAdNetworksDetails();
    }

    public final void loadWebViewConfig() {
        JSONObject obj = json.optJSONObject("wv");
        webViewConfig = obj != null ? gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class) : new RefGenericConfigAdNetworksDetails();
    }
}
