/*
 * Parses the Mintegral interstitial settings built with the format key "interstitial". After the
 * base initialize, Gson turns three config sections, "max_adview", "wv" and "f_close", into
 * details objects, and each one is kept in a public field with a getter.
 * MintegralInterstitialVerifier reads wvConfig to find the creative's web view. It reads
 * closeConfig to find the close listener and the bundle key of the unit id when an ad is force
 * closed.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class MintegralInterstitialConfig extends ConfigBasedAd {

    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefStringConfigAdNetworksDetails closeConfig;

    public MintegralInterstitialConfig(JSONObject jsonObject) {
        super("interstitial", jsonObject);
    }

    @Override
    public void initialize() {
        super.initialize();
        loadMaxAdViewConfig();
        loadWvConfig();
        loadCloseConfig();
    }

    public RefStringConfigAdNetworksDetails getCloseConfig() {
        return closeConfig;
    }

    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void loadCloseConfig() {
        JSONObject fCloseJson = config.optJSONObject("f_close");
        // Each loader falls back to an empty details object when its key is absent or holds no
        // JSON object, so the getters return non-null values after initialize.
        closeConfig = fCloseJson == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(fCloseJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadMaxAdViewConfig() {
        JSONObject maxAdViewJson = config.optJSONObject("max_adview");
        maxAdViewConfig = maxAdViewJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(maxAdViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadWvConfig() {
        JSONObject wv = config.optJSONObject("wv");
        wvConfig = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
