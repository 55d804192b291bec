// Stand-in for the InMobi SDK's meta data of a loaded ad: its creative id and bid information.
package com.jnmobi.ads;

import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeID;
    private final JSONObject bidInfo;

    public AdMetaInfo(String creativeID, JSONObject bidInfo) {
        this.creativeID = creativeID;
        this.bidInfo = bidInfo;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }
}
