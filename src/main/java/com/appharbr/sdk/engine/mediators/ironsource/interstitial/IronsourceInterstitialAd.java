package com.appharbr.sdk.engine.mediators.ironsource.interstitial;

/**
 * The ad object of an ironSource interstitial ad: the network shows its ads by placement, so the app hands over
 * the placement it loads.
 */
public class IronsourceInterstitialAd {
    private final String placementId;

    public IronsourceInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
