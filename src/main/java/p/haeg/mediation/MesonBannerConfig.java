/*
 * Parses the "banner" section of a Meson config into six details objects, one per entry: "wv",
 * "ba", "raw", "cid", "lat" and "res". A missing or non-object section keeps the empty JSON
 * object. A missing entry gives an empty details object, so fields are not left null by absent
 * entries. "raw", "cid" and "lat" use the string details type; the other three use the generic
 * one.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MesonBannerConfig {
    public MesonBannerConfig(JSONObject jsonObject) {
        // optJSONObject is null both for a missing key and for a non-object value, so either case
        // keeps the empty default.
        if (jsonObject != null && jsonObject.optJSONObject("banner") != null) {
            bannerJson = jsonObject.optJSONObject("banner");
        }
        loadAllConfigs();
    }
    /**
     * Field initializers run before the constructor body, so this default and gson exist before
     * loadAllConfigs, although they are declared below the constructor.
     */
    public JSONObject bannerJson = new JSONObject();
    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails bannerAdConfig;

    public RefStringConfigAdNetworksDetails rawConfig;

    public RefStringConfigAdNetworksDetails cidConfig;

    public RefGenericConfigAdNetworksDetails resConfig;

    public RefStringConfigAdNetworksDetails latConfig;

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public void loadBannerAdConfig() {
        JSONObject bannerAdJson = bannerJson.optJSONObject("ba");
        this.bannerAdConfig = (bannerAdJson == null) ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(bannerAdJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void loadCidConfig() {
        JSONObject cidJson = bannerJson.optJSONObject("cid");
        this.cidConfig = (cidJson == null) ? new RefStringConfigAdNetworksDetails() :
                gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadLatConfig() {
        JSONObject latJson = bannerJson.optJSONObject("lat");
        this.latConfig = (latJson == null) ? new RefStringConfigAdNetworksDetails() :
                gson.fromJson(latJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * Each load reads only its own entry, so their order does not change the result.
     */
    public final void loadAllConfigs() {
        loadWebViewConfig();
        loadBannerAdConfig();
        loadRawConfig();
        loadCidConfig();
        loadLatConfig();
        loadResConfig();
    }

    public final void loadRawConfig() {
        JSONObject rawJson = bannerJson.optJSONObject("raw");
        this.rawConfig = (rawJson == null) ? new RefStringConfigAdNetworksDetails() :
                gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadResConfig() {
        JSONObject resJson = bannerJson.optJSONObject("res");
        this.resConfig = (resJson == null) ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadWebViewConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        this.webViewConfig = (wvJson == null) ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}
