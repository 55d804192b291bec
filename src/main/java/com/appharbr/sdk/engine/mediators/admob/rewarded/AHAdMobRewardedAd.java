package com.appharbr.sdk.engine.mediators.admob.rewarded;

import com.google.android.gms.bds.rewarded.RewardedAd;

/**
 * The app's handle on an AdMob rewarded ad: handed to the entry class before the load, it receives the loaded ad,
 * which the app then shows.
 */
public class AHAdMobRewardedAd {
    private volatile RewardedAd rewardedAd;

    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
