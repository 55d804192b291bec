package com.appharbr.sdk.engine.mediators.gam.rewarded;

import com.google.android.gms.bds.rewarded.RewardedAd;

/**
 * The app's handle on a GAM rewarded ad: handed to the entry class before the load, it receives the loaded ad,
 * which the app then shows.
 */
public class AHGamRewardedAd {
    private volatile RewardedAd rewardedAd;

    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
