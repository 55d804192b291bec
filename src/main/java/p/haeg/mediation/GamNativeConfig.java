/*
 * Reads the GAM native config from the "native" section: "data" becomes details, the "md" of
 * "nt_obj" sets mode, and "type" sets adType.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeConfig extends CidResolvingConfigBase {

	public RefJsonConfigAdNetworksDetails details;
	/**
	 * Keeps its default of 2 when "nt_obj" or its "md" is missing; for example,
	 * {"nt_obj":{"md":4}} gives 4.
	 */
	public int mode = 2;
	/**
	 * Keeps its default of 1 when "type" is absent or configJson is null.
	 */
	public int adType = 1;

	public GamNativeConfig(JSONObject config) {
		super(AdObjectType.GAM_NATIVE_CID, null, null);
		if (config != null && config.optJSONObject("native") != null) {
			this.configJson = config.optJSONObject("native");
		}
		parseConfig();
	}

	@Override
	public void parseConfig() {
		super.parseConfig();
		loadDetails();
		loadNativeObject();
		loadType();
	}

	public final void loadNativeObject() {
		JSONObject ntObject = configJson.optJSONObject("nt_obj");
		if (ntObject != null) {
			mode = ntObject.optInt("md", 2);
		}
	}

	public RefJsonConfigAdNetworksDetails getDetails() {
		return details;
	}

	public int getMode() {
		return mode;
	}

	public int getType() {
		return adType;
	}

	public final void loadDetails() {
		JSONObject dataObject = configJson.optJSONObject("data");
		// A missing "data" section gives an empty details model, so getDetails does not return
		// null after parsing.
		details = dataObject != null ? gson.fromJson(dataObject.toString(), RefJsonConfigAdNetworksDetails.class) : new RefJsonConfigAdNetworksDetails();
	}

	public final void loadType() {
		if (configJson != null) {
			adType = configJson.optInt("type", 1);
		}
	}

}
