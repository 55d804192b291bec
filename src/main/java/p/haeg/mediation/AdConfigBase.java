/*
 * Builds a set of ad-network configuration objects from one sub-object of a JSON config. The
 * constructor first hands the same json and key to PlayerConfigParser, then picks the sub-object
 * under the key, falling back to an empty JSONObject. It then calls parseAll, which fills each
 * config field from one short key: "wv", "ad_obj", "data", "l_page", "urls" or "a_cfg". Each
 * present object is deserialized with Gson, and each absent key gets a default instance.
 * Subclasses may override parseAll, but the individual parse methods are final.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfigBase extends PlayerConfigParser {
    public RefGenericConfigAdNetworksDetails adConfig;
    public RefGenericConfigAdNetworksDetails adObjectConfig;
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails landingPageConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public final Gson gson;
    public JSONObject json;

    /**
     * parseAll runs inside this constructor, so a subclass override of parseAll executes before
     * that subclass's own field initializers have run.
     */
    public AdConfigBase(JSONObject json, String key) {
        super(json, key);
        gson = new GsonBuilder().create();
        this.json = new JSONObject();
        // A null json, a missing key or a non-object value under the key all leave this.json
        // empty. In that case every parse method below takes its default branch.
        if (json != null && json.optJSONObject(key) != null) {
            this.json = json.optJSONObject(key);
        }
        parseAll();
    }

    /**
     * Relies on parseAdConfig having run. If an overridden parseAll skips it, adConfig stays null
     * and this call throws NullPointerException.
     */
    public int getAdConfigMd(){
        return adConfig.getMd();
    }

    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    public RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * A missing or non-object "a_cfg" yields an empty RefGenericConfigAdNetworksDetails. Otherwise
     * the object is turned back into JSON text and deserialized by Gson.
     */
    public final void parseAdConfig() {
        var data = json.optJSONObject("a_cfg");
        if (data == null) {
            adConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            adConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseAdObject() {
        var data = json.optJSONObject("ad_obj");
        if (data == null) {
            adObjectConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            adObjectConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseData() {
        var data = json.optJSONObject("data");
        if (data == null) {
            dataConfig = new RefStringConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLandingPage() {
        var data = json.optJSONObject("l_page");
        if (data == null) {
            landingPageConfig = new RefStringConfigAdNetworksDetails();
        } else {
            landingPageConfig = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }


    /**
     * Order does not matter among these calls, because each reads only this.json and writes only
     * its own field.
     */
    public void parseAll() {
        parseWebView();
        parseAdObject();
        parseData();
        parseLandingPage();
        parseUrls();
        parseAdConfig();
    }

    public final void parseUrls() {
        var data = json.optJSONObject("urls");
        if (data == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            urlsConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWebView() {
        var data = json.optJSONObject("wv");
        if (data == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
