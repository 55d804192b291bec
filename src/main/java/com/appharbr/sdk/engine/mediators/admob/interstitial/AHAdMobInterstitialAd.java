package com.appharbr.sdk.engine.mediators.admob.interstitial;

import com.google.android.gms.bds.interstitial.InterstitialAd;

/**
 * The app's handle on an AdMob interstitial: handed to the entry class before the load, it receives the loaded ad,
 * which the app then shows.
 */
public class AHAdMobInterstitialAd {
    private volatile InterstitialAd interstitialAd;

    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /** Drops the loaded ad once the ad is no longer checked. */
    public void releaseResources() {
        interstitialAd = null;
    }
}
