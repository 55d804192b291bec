package com.appharbr.sdk.engine.mediators.fyber.rewarded;

/**
 * The ad object of a Fyber (FairBid) rewarded ad: the network shows its ads by placement, so the app hands over
 * the placement it loads.
 */
public class FyberRewardedAd {
    private final String placementId;

    public FyberRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
