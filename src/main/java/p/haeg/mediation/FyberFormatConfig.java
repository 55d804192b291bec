/*
 * Base for Fyber format configs: a subclass passes its section name, the constructor picks that
 * section out of the network config, and parseAll fills eleven details fields from its entries.
 * Each parser reads one key with optJSONObject and turns it into a details object through a Gson
 * round trip of its JSON text, or into an empty details object when the key is absent or not an
 * object. The parsers read only json and each writes its own field, so their order in parseAll
 * doesn't change the result.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class FyberFormatConfig extends PlayerConfigParser {

    public final Gson gson;

    public RefGenericConfigAdNetworksDetails mapHConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails fsConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails resIdConfig;
    public RefStringConfigAdNetworksDetails unitIdConfig;
    public RefStringConfigAdNetworksDetails unitTypeConfig;
    public RefStringConfigAdNetworksDetails tagVastConfig;
    public RefStringConfigAdNetworksDetails tagVastEsConfig;
    public RefStringConfigAdNetworksDetails tagHtmlViewConfig;

    /**
     * The selected section, or an empty object when the config is null, lacks the section or holds
     * a non-object there; in that case every parser produces empty details.
     */
    public JSONObject json;

    public FyberFormatConfig(JSONObject networkConfigObj, String adNetworkType) {
        super(networkConfigObj, adNetworkType);
        // gson and json must be set before parseAll runs, because every parser uses both.
        gson = new GsonBuilder()
                .create();
        json = new JSONObject();
        if (networkConfigObj != null && networkConfigObj.has(adNetworkType)) {
            JSONObject networkObj = networkConfigObj.optJSONObject(adNetworkType);
            if (networkObj != null) {
                json = networkObj;
            }
        }
        // parseAll is overridable yet called from the constructor, so an override runs before the
        // subclass's own field initializers and sees them unset.
        parseAll();
    }

    public final void parseUnitType() {
        // Example: with "unitType" absent, unitTypeConfig becomes a new empty
        // RefStringConfigAdNetworksDetails rather than null; Gson ignores unknown keys, and a
        // value of the wrong JSON type makes it throw out of the constructor.
        JSONObject unitTypeObj = json.optJSONObject("unitType");
        unitTypeConfig = unitTypeObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(unitTypeObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseWv() {
        JSONObject wvObj = json.optJSONObject("wv");
        // wv and mapH parse into the generic details class; the other nine keys use the string
        // details class.
        wvConfig = wvObj == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wvObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * The getters return whatever the last parse stored; a parser called again later replaces the
     * field with a fresh object.
     */
    public RefStringConfigAdNetworksDetails getAdTypeConfig() {
        return adTypeConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getFsConfig() {
        return fsConfig;
    }

    public RefGenericConfigAdNetworksDetails getMapHConfig() {
        return mapHConfig;
    }

    public RefStringConfigAdNetworksDetails getResIdConfig() {
        return resIdConfig;
    }

    public RefStringConfigAdNetworksDetails getTagHtmlViewConfig() {
        return tagHtmlViewConfig;
    }

    public RefStringConfigAdNetworksDetails getTagVastConfig() {
        return tagVastConfig;
    }

    public RefStringConfigAdNetworksDetails getTagVastEsConfig() {
        return tagVastEsConfig;
    }

    public RefStringConfigAdNetworksDetails getUnitIdConfig() {
        return unitIdConfig;
    }

    public RefStringConfigAdNetworksDetails getUnitTypeConfig() {
        return unitTypeConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseAdType() {
        JSONObject adTypeObj = json.optJSONObject("adType");
        adTypeConfig = adTypeObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(adTypeObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseCid() {
        JSONObject cidObj = json.optJSONObject("cid");
        cidConfig = cidObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(cidObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseFs() {
        JSONObject fsObj = json.optJSONObject("fs");
        fsConfig = fsObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(fsObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseMapH() {
        JSONObject mapHObj = json.optJSONObject("mapH");
        mapHConfig = mapHObj == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(mapHObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Keys read, in order: "wv", "unitType", "adType", "unitId", "fs", "tagHtmlView", "tagVast",
     * "tagVastEs", "cid", "resId", "mapH"; key lookup is case-sensitive, so an entry named
     * "unitid" would yield empty details.
     */
    public void parseAll() {
        parseWv();
        parseUnitType();
        parseAdType();
        parseUnitId();
        parseFs();
        parseTagHtmlView();
        parseTagVast();
        parseTagVastEs();
        parseCid();
        parseResId();
        parseMapH();
    }

    public final void parseResId() {
        JSONObject resIdObj = json.optJSONObject("resId");
        resIdConfig = resIdObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(resIdObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagHtmlView() {
        JSONObject tagHtmlViewObj = json.optJSONObject("tagHtmlView");
        tagHtmlViewConfig = tagHtmlViewObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(tagHtmlViewObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVast() {
        JSONObject tagVastObj = json.optJSONObject("tagVast");
        tagVastConfig = tagVastObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(tagVastObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVastEs() {
        JSONObject tagVastEsObj = json.optJSONObject("tagVastEs");
        tagVastEsConfig = tagVastEsObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(tagVastEsObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUnitId() {
        JSONObject unitIdObj = json.optJSONObject("unitId");
        unitIdConfig = unitIdObj == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(unitIdObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

}
