// Stand-in for Prebid Mobile's interstitial event handler: the primary ad server's side of a interstitial ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

import java.util.function.Consumer;

public interface InterstitialEventHandler {
    /** Asks the primary ad server with the bid; answers true when the server's own ad won, false when the bid is to render. */
    void requestAdWithBid(Bid bid, Consumer<Boolean> adServerWon);

    /** Shows the primary ad server's ad that won. */
    void show();
}
