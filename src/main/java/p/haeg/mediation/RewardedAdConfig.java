/*
 * Parses the rewarded section of an ad-network JSON config, then maps its data object to details
 * with Gson.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedAdConfig extends FyberFormatConfig {

	public RefJsonConfigAdNetworksDetails details;

	public RewardedAdConfig(JSONObject config) {
		super(config, "rewarded");
	}

	@Override
	public void parseAll() {
		super.parseAll();
		loadConfig();
	}

	public final void loadConfig() {
		JSONObject dataObject = json.optJSONObject("data");
		// A missing data object gives an empty details object instead of null.
		details = dataObject != null ? gson.fromJson(dataObject.toString(), RefJsonConfigAdNetworksDetails.class) : new RefJsonConfigAdNetworksDetails();
	}

}
