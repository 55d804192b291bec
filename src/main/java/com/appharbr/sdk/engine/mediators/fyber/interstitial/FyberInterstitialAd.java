package com.appharbr.sdk.engine.mediators.fyber.interstitial;

/**
 * The ad object of a Fyber (FairBid) interstitial ad: the network shows its ads by placement, so the app hands over
 * the placement it loads.
 */
public class FyberInterstitialAd {
    private final String placementId;

    public FyberInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
