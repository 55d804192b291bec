// Stand-in for Prebid Mobile's bid loading: the server's answer for a config id, read as a bid response.
package org.prebid.mobile.api.rendering;

import org.json.JSONException;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;

final class BidLoader {
    private BidLoader() {
    }

    /**
     * The response with a winning bid; AdException when the server has no answer, an unreadable one or no bid.
     */
    static BidResponse load(AdUnitConfiguration configuration) throws AdException {
        String response = BaseNetworkTask.fetch(configuration.getConfigId());
        if (response == null) throw new AdException(AdException.NO_BIDS, "No response for " + configuration.getConfigId());
        try {
            BidResponse bidResponse = new BidResponse(response, configuration);
            if (bidResponse.getWinningBid() == null) throw new AdException(AdException.NO_BIDS, "Response has no bids");
            return bidResponse;
        } catch (JSONException e) {
            throw new AdException(AdException.INTERNAL_ERROR, "Unreadable response: " + e.getMessage());
        }
    }
}
