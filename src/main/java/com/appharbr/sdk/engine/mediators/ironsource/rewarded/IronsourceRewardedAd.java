package com.appharbr.sdk.engine.mediators.ironsource.rewarded;

/**
 * The ad object of an ironSource rewarded ad: the network shows its ads by placement, so the app hands over
 * the placement it loads.
 */
public class IronsourceRewardedAd {
    private final String placementId;

    public IronsourceRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
