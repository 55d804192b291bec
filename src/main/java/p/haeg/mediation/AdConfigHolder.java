/*
 * Parses the same way as AdConfigBase, but keeps only the "wv" web view config and the "data"
 * string config. Both come from the sub-object under the given key, and a default instance is used
 * when an entry is absent.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdConfigHolder {

    public final Gson gson;

    public JSONObject json;

    public RefStringConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;

    /**
     * A null json or missing key leaves this.json empty, so parseAll assigns default instances.
     * Unlike AdConfigBase, no superclass receives the json.
     */
    public AdConfigHolder(JSONObject json, String key) {
        gson = new GsonBuilder().create();
        this.json = new JSONObject();
        if(json != null && json.optJSONObject(key) != null){
            this.json = json.optJSONObject(key);
        }
        parseAll();
    }

    public RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseData() {
        var data = json.optJSONObject("data");
        if (data == null) {
            dataConfig = new RefStringConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Overridable. An override that skips a parse method leaves that field null, and its getter
     * then returns null.
     */
    public void parseAll() {
        parseWebView();
        parseData();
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
