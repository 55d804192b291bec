package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

import org.json.JSONObject;

/**
 * Interstitial section of the ad config. Adds network details from "adap" on top of the base
 * loading.
 */
public class InterstitialConfig extends AppLovinFullscreenConfigBase {

    public RefStringConfigAdNetworksDetails adNetworkDetails;

    public RefStringConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public final PlayerConfigParser playerConfig;

    public InterstitialConfig(JSONObject adConfig) {
        super(adConfig, "interstitial");
        playerConfig = new PlayerConfigParser(adConfig, "interstitial");
    }

    /**
     * The player settings of the section's "player" object for the ad's response type.
     */
    public RefPlayerConfigBase getPlayerConfig(ResponseType responseType) {
        return playerConfig.getPlayerConfig(responseType);
    }

    @Override
    public void loadConfigs() {
        // Base configs load first. parseAdNetworkDetails relies on the adConfig and gson set by
        // the base class.
        super.loadConfigs();
        parseAdNetworkDetails();
    }

    /**
     * Parses the "adap" value from the adConfig JSON object and maps it to
     * a 'RefStringConfigAdNetworksDetails' instance.
     * If "adap" is absent or not a JSON object,
     * initializes with default 'RefStringConfigAdNetworksDetails' instance.
     */
    public final void parseAdNetworkDetails() {
        JSONObject adNetworkObject = jsonConfig.optJSONObject("adap");
        if (adNetworkObject == null) {
            adNetworkDetails = new RefStringConfigAdNetworksDetails();
        } else {
            // Gson ignores unknown keys; fields missing from the JSON keep their defaults.
            adNetworkDetails = gson.fromJson(adNetworkObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
