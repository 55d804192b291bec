package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The app's handle on a rewarded interstitial ad (AdMob or GAM): it receives the loaded ad, which the app then shows.
 */
public abstract class AHRewardedInterstitialAd {
    private volatile RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
