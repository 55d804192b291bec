/*
 * Reads the "native" section of a config JSON into native ad settings: a data details object, an
 * "md" value from "nt_obj" (default 2) and a "type" value (default 1). The constructor stores the
 * section before calling parseConfig, and the base parse runs before the three loaders.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobNativeConfig extends CidResolvingConfigBase {

    public int nativeMd = 2;

    public int nativeType = 1;
    public RefJsonConfigAdNetworksDetails dataConfig;

    public AdMobNativeConfig(JSONObject config) {
        super(AdObjectType.ADMOB_NATIVE_CID, null, null);
        // If config is null or has no "native" object, configJson keeps whatever the base
        // constructor left in it.
        if (config != null && config.optJSONObject("native") != null) {
            configJson = config.optJSONObject("native");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        loadDataConfig();
        loadNativeMd();
        loadNativeType();
    }

    public final void loadNativeMd() {
        JSONObject ntObjJson = configJson.optJSONObject("nt_obj");
        if (ntObjJson != null) {
            nativeMd = ntObjJson.optInt("md", 2);
        }
    }

    public final void loadDataConfig() {
        JSONObject dataJson = configJson.optJSONObject("data");
        // A missing "data" object yields an empty details object instead of null.
        this.dataConfig = (dataJson == null) ? new RefJsonConfigAdNetworksDetails() :
                gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadNativeType() {
        if (configJson != null) {
            nativeType = configJson.optInt("type", 1);
        }
    }
}
