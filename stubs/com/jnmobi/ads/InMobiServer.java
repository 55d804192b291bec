// Stand-in for the InMobi SDK's ad request: a placement's load is answered from the creative queued for it (standin.ads.CreativeServer), with the bid information a bidding buyer's ad carries.
package com.jnmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativeServer;

final class InMobiServer {
    static final String NETWORK = "inmobi";

    private InMobiServer() {
    }

    static CreativeServer.Creative next(long placementId) {
        return CreativeServer.next(NETWORK, String.valueOf(placementId));
    }

    static AdMetaInfo metaInfo(CreativeServer.Creative creative) {
        JSONObject bidInfo = new JSONObject();
        try {
            bidInfo.put("buyerName", "InMobi");
        } catch (JSONException ignored) {
        }
        return new AdMetaInfo(creative.creativeId, bidInfo);
    }

    static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill for this placement");
    }
}
