package com.appharbr.sdk.engine.mediators.gam.interstitial;

import com.google.android.gms.bds.admanager.AdManagerInterstitialAd;

/**
 * The app's handle on a GAM interstitial: handed to the entry class before the load, it receives the loaded ad,
 * which the app then shows.
 */
public class AHGamInterstitialAd {
    private volatile AdManagerInterstitialAd interstitialAd;

    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
