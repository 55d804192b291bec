/*
 * Holds the Mintegral banner settings built with the format key "banner". The overridden
 * initialize runs the base setup first and then fills networkDetails2 from the config's "wv"
 * object.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MintegralBannerConfig extends ConfigBasedAd {

    public RefGenericConfigAdNetworksDetails networkDetails2;

    public MintegralBannerConfig(JSONObject config) {
        super("banner", config);
    }

    @Override
    public void initialize() {
        super.initialize();
        loadNetworkDetails();
    }

    public RefGenericConfigAdNetworksDetails getNetworkDetails2() {
        return networkDetails2;
    }

    public void loadNetworkDetails() {
        JSONObject networkDetails = config.optJSONObject("wv");
        // When "wv" is missing or is not a JSON object, an empty details instance is stored
        // instead of null, so getNetworkDetails2 gives a value once initialize has run.
        this.networkDetails2 = networkDetails == null ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(networkDetails.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
