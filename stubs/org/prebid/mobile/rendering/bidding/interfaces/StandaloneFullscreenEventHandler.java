// Stand-in for Prebid Mobile's interstitial and rewarded event handlers without a primary ad server: the bid is always rendered by Prebid.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

import java.util.function.Consumer;

public class StandaloneFullscreenEventHandler implements InterstitialEventHandler, RewardedEventHandler {
    @Override
    public void requestAdWithBid(Bid bid, Consumer<Boolean> adServerWon) {
        adServerWon.accept(false);
    }

    @Override
    public void show() {
    }
}
