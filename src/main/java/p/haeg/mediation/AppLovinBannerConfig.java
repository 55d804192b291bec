/*
 * Parses the "banner" section of a network config into typed details with Gson: the "wv", "tag",
 * "html", "max_adview" and "prebid" entries. The constructor picks the section, falling back to an
 * empty JSON object, and parseAllConfigs then fills the fields from it. A missing entry gives an
 * empty details object, except for prebid, which stays null. getPlayerConfig returns null for
 * every response type and owner.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AppLovinBannerConfig implements PlayerConfigProvider {

    public RefStringConfigAdNetworksDetails htmlConfig;
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public PrebidConfigDetails prebidConfig;

    public final Gson gson = new GsonBuilder().create();
    /**
     * bannerJson starts empty, so the parse methods can read it even when the input has no banner
     * section.
     */
    public JSONObject bannerJson = new JSONObject();

    public AppLovinBannerConfig(JSONObject configJson) {
        // A null input, or one without a "banner" object, leaves bannerJson as the empty object.
        if (configJson != null) {
            if (configJson.optJSONObject("banner") != null) {
                bannerJson = configJson.optJSONObject("banner");
            }
        }
        // This runs after bannerJson is chosen, because every parse method reads from it.
        parseAllConfigs();
    }

    public RefStringConfigAdNetworksDetails getHtmlConfig() {
        return htmlConfig;
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(ResponseType responseType, PlayerConfigOwner owner) {
        // Banners keep no player config here, so callers get null for any response type.
        return null;
    }

    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseHtmlConfig() {
        JSONObject htmlJson = bannerJson.optJSONObject("html");
        // A missing or non-object "html" entry gives an empty details object rather than null.
        htmlConfig = htmlJson == null
                ? new RefStringConfigAdNetworksDetails()
                : gson.fromJson(htmlJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    @Override
    public PrebidConfigDetails getDataProvider() {
        // This is null when the section had no "prebid" object, because parsePrebidConfig then
        // leaves the field unset.
        return prebidConfig;
    }

    public final void parseMaxAdViewConfig() {
        JSONObject maxAdViewJson = bannerJson.optJSONObject("max_adview");
        maxAdViewConfig = maxAdViewJson == null
                ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(maxAdViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAllConfigs() {
        // The order carries no dependency. Each parser reads only its own key and writes only its
        // own field.
        parseWvConfig();
        parseTagConfig();
        parseHtmlConfig();
        parseMaxAdViewConfig();
        parsePrebidConfig();
    }

    public final void parsePrebidConfig() {
        JSONObject prebidJson = bannerJson.optJSONObject("prebid");

        // Unlike the other parsers, a missing entry keeps the field's current value instead of
        // creating an empty object. On the first parse that value is null.
        if (prebidJson != null) {
            prebidConfig = gson.fromJson(prebidJson.toString(), PrebidConfigDetails.class);
        }
    }

    public final void parseTagConfig() {
        JSONObject tagJson = bannerJson.optJSONObject("tag");
        tagConfig = tagJson == null
                ? new RefJsonConfigAdNetworksDetails()
                : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseWvConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        wvConfig = wvJson == null
                ? new RefGenericConfigAdNetworksDetails()
                : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
