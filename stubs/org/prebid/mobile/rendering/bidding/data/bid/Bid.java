// Stand-in for Prebid Mobile's bid: one bid of the server's OpenRTB response.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

public class Bid {
    private final String impId;
    private final String crid;
    private final String adm;
    private final double price;

    Bid(JSONObject json) {
        impId = json.optString("impid");
        crid = json.optString("crid");
        adm = json.optString("adm");
        price = json.optDouble("price", 0);
    }

    public String getImpId() {
        return impId;
    }

    public String getCrid() {
        return crid;
    }

    public String getAdm() {
        return adm;
    }

    public double getPrice() {
        return price;
    }
}
