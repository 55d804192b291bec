package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial;

import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHRewardedInterstitialAd;

/**
 * The app's handle on a GAM rewarded interstitial ad.
 */
public class AHGAMRewardedInterstitialAd extends AHRewardedInterstitialAd {
}
