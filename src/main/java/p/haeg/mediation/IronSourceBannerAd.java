/*
 * Builds the IronSource banner config: when the given JSON has a "banner" object, that object
 * replaces configJson, and parsing then turns its "raw" object into
 * RefStringConfigAdNetworksDetails.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceBannerAd extends CidResolvingConfigBase {

    public RefStringConfigAdNetworksDetails config;

    public IronSourceBannerAd(JSONObject configJson) {
        super(AdObjectType.IRONSOURCE_BANNER_OBJECT, null, "banner");

        if (configJson != null && configJson.optJSONObject("banner") != null) {
            this.configJson = configJson.optJSONObject("banner");
        }

        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseConfig2();
    }

    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

    public final void parseConfig2() {
        // A missing "raw" object gives a default details instance, so config is set after every
        // parse.
        JSONObject json = configJson.optJSONObject("raw");
        if (json == null) {
            config = new RefStringConfigAdNetworksDetails();
        } else {
            String checkEnabledJson = json.toString();
            this.config = gson.fromJson(checkEnabledJson, RefStringConfigAdNetworksDetails.class);

        }
    }
}
