// Stand-in for Prebid Mobile's bid response: the server's OpenRTB answer as received, and its winning bid.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

/**
 * The winning bid is the highest-priced bid of all seats; a response without bids has none.
 */
public class BidResponse {
    private final String responseString;
    private final AdUnitConfiguration adUnitConfiguration;
    private Bid winningBid;

    public BidResponse(String responseString, AdUnitConfiguration adUnitConfiguration) throws JSONException {
        this.responseString = responseString;
        this.adUnitConfiguration = adUnitConfiguration;
        JSONArray seats = new JSONObject(responseString).optJSONArray("seatbid");
        for (int i = 0; seats != null && i < seats.length(); i++) {
            JSONArray bids = seats.getJSONObject(i).optJSONArray("bid");
            for (int j = 0; bids != null && j < bids.length(); j++) {
                Bid bid = new Bid(bids.getJSONObject(j));
                if (winningBid == null || bid.getPrice() > winningBid.getPrice()) winningBid = bid;
            }
        }
    }

    public String getResponseString() {
        return responseString;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }

    public Bid getWinningBid() {
        return winningBid;
    }
}
