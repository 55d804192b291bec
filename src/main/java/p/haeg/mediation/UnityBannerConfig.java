/*
 * Parses the "banner" section of a mediation config into four detail objects, read from its "wv",
 * "cid", "tag" and "urls" keys, with Gson. The constructor picks the section once and then runs
 * parseAll, so each getter returns a non-null object after construction. A key that is missing or
 * not an object yields a default-constructed instance instead of null. The parse methods are
 * public and can be run again to rebuild one field from the same bannerJson.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class UnityBannerConfig {


    public RefStringConfigAdNetworksDetails tagConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    /**
     * Starts as an empty object so the parse methods can look up keys without a null check when
     * the config has no "banner" object.
     */
    public JSONObject bannerJson = new JSONObject();

    public final Gson gson;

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

    public UnityBannerConfig(JSONObject mediationJson) {
        // The Gson instance must exist before parseAll runs, since each parse method maps its
        // section through it.
        this.gson = new GsonBuilder().create();
        if (mediationJson != null && mediationJson.optJSONObject("banner") != null) {
            // A "banner" value that is not a JSON object keeps the empty default.
            bannerJson = mediationJson.optJSONObject("banner");
        }
        parseAll();
    }


    /**
     * The sub-object is turned back into text for Gson to map; a "cid" that is absent or not an
     * object gives an empty RefStringConfigAdNetworksDetails.
     */
    public final void parseCid() {
        JSONObject cidJson = bannerJson.optJSONObject("cid");
        this.cidConfig = cidJson == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * The four sections are independent, so this order does not change the result.
     */
    public final void parseAll() {
        parseWv();
        parseCid();
        parseTag();
        parseUrls();
    }

    public final void parseTag() {
        JSONObject tagJson = bannerJson.optJSONObject("tag");
        this.tagConfig = tagJson == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUrls() {
        JSONObject urlsJson = bannerJson.optJSONObject("urls");
        this.urlsConfig = urlsJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWv() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        this.wvConfig = wvJson == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
