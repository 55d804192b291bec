/*
 * Parses the rewarded section of an ad-unit config JSON into six network-detail objects with Gson.
 * The constructor takes the "rewarded" object when it is present and otherwise keeps an empty one,
 * then parseAllConfigs fills every field. Each parser reads one key, and a missing key gives a
 * default-constructed object rather than null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig2 {
    public final Gson gson;
    /**
     * Starts as an empty object, so every parser can call optJSONObject on it even when the input
     * has no rewarded section.
     */
    public JSONObject rewardedJson = new JSONObject();
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails bannerConfig;
    /**
     * The raw, cid and lat entries use the string-detail type, while wv, ba and res use the
     * generic one.
     */
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefGenericConfigAdNetworksDetails resConfig;
    public RewardedConfig2(JSONObject adUnits) {
        gson = new GsonBuilder().create();
        // A null input, or a "rewarded" value that is missing or not an object, keeps the empty
        // default.
        if (adUnits != null && adUnits.optJSONObject("rewarded") != null) {
            this.rewardedJson = adUnits.optJSONObject("rewarded");
        }
        // Runs inside the constructor, so all six fields are set before any caller sees the
        // object.
        parseAllConfigs();
    }

    public final void parseWebViewConfig() {
        JSONObject wv = rewardedJson.optJSONObject("wv");
        // Gson parses the object's text. For example, a "wv" object gives parsed details, and no
        // "wv" key gives an empty details object.
        webViewConfig = (wv == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public void parseBannerConfig() {
        JSONObject obj = rewardedJson.optJSONObject("ba");
        bannerConfig = (obj == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseCidConfig() {
        JSONObject obj = rewardedJson.optJSONObject("cid");
        cidConfig = (obj == null) ? new RefStringConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseLatConfig() {
        JSONObject obj = rewardedJson.optJSONObject("lat");
        latConfig = (obj == null) ? new RefStringConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * Each call re-reads rewardedJson and replaces all six fields, so calling it again after
     * rewardedJson changes refreshes them.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseBannerConfig();
        parseRawConfig();
        parseCidConfig();
        parseLatConfig();
        parseResConfig();
    }

    public final void parseRawConfig() {
        JSONObject obj = rewardedJson.optJSONObject("raw");
        rawConfig = (obj == null) ? new RefStringConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseResConfig() {
        JSONObject obj = rewardedJson.optJSONObject("res");
        resConfig = (obj == null) ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
