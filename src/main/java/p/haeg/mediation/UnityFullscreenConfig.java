/*
 * Serves as the shared base for Unity fullscreen formats. A subclass names the config section, and
 * the constructor parses that section's "cid", "tag", "urls" and "wv" objects into detail fields
 * with Gson. parseAll runs from the constructor, so each field is non-null afterward. A key that
 * is absent or not an object gives a default instance.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class UnityFullscreenConfig {
    /**
     * Initialized at its declaration, so it is ready before the constructor body calls parseAll.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Stays empty when the section is missing, so the parse methods never dereference null.
     */
    public JSONObject json = new JSONObject();
    public RefStringConfigAdNetworksDetails cidConfig;

    public RefStringConfigAdNetworksDetails tagConfig;

    public RefGenericConfigAdNetworksDetails urlsConfig;

    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    /**
     * Constructor for UnityFullscreenConfig.
     *
     * @param data The JSONObject containing the configuration data.
     * @param key  The key associated with the configuration data.
     */
    public UnityFullscreenConfig(JSONObject data, String key) {
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // and a null data also fails this test, so all three cases keep the empty default.
        if (data != null && data.optJSONObject(key) != null)
            json = data.optJSONObject(key);
        parseAll();
    }

    // Configuration parsing methods.

    public final void parseCid() {
        JSONObject cidJson = json.optJSONObject("cid");
        // The sub-object is turned back into a string and mapped by Gson; for example {"cid":{…}}
        // maps only the inner object into RefStringConfigAdNetworksDetails.
        cidConfig = cidJson == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(
                cidJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTag() {
        JSONObject tagJson = json.optJSONObject("tag");
        tagConfig = tagJson == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(
                tagJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUrls() {
        JSONObject urlsJson = json.optJSONObject("urls");
        urlsConfig = urlsJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(
                urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWv() {
        JSONObject wvJson = json.optJSONObject("wv");
        wvConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(
                wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAll() {
        parseCid();
        parseTag();
        parseUrls();
        parseWv();
    }
}
