/*
 * Pulls the rewarded object out of a config at construction and turns its raw and wv entries into
 * typed Gson details.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedSettings {

	public final Gson gson = new GsonBuilder().create();
	public JSONObject rewardedJson = new JSONObject();
	public RefStringConfigAdNetworksDetails rawConfig;
	public RefGenericConfigAdNetworksDetails wvConfig;

	public RewardedSettings(JSONObject config) {
		// A null config, or one without a rewarded object, keeps the empty rewardedJson, so both
		// loaders then fall back to defaults.
		if (config != null && config.optJSONObject("rewarded") != null) {
			rewardedJson = config.optJSONObject("rewarded");
		}
		// Runs from the constructor, so rawConfig and wvConfig are filled before any getter is
		// reached.
		loadAll();
	}

	public RefStringConfigAdNetworksDetails getRawConfig() {
		return rawConfig;
	}

	public RefGenericConfigAdNetworksDetails getWvConfig() {
		return wvConfig;
	}

	public void loadAll() {
		loadRaw();
		loadWv();
	}

	public final void loadRaw() {
		JSONObject rawDataObject = rewardedJson.optJSONObject("raw");
		// Without a raw object, a fresh default details instance is stored instead of null.
		rawConfig = rawDataObject != null ? gson.fromJson(rawDataObject.toString(), RefStringConfigAdNetworksDetails.class) : new RefStringConfigAdNetworksDetails();
	}

	public final void loadWv() {
		JSONObject wvDataObject = rewardedJson.optJSONObject("wv");
		// Same fallback as loadRaw: without a wv object, a default details instance is stored.
		wvConfig = wvDataObject != null ? gson.fromJson(wvDataObject.toString(), RefGenericConfigAdNetworksDetails.class) : new RefGenericConfigAdNetworksDetails();
	}
}
