// Stand-in for the ironSource SDK's impression data, read from its JSON.
package com.jronsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * Three keys only; the SDK's ImpressionData also reports revenue.
 */
public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public String getAdUnit() {
        return json.optString("adUnit", null);
    }

    public String getAdNetwork() {
        return json.optString("adNetwork", null);
    }

    public String getCreativeId() {
        return json.optString("creativeId", null);
    }

    public JSONObject getAllData() {
        return json;
    }
}
