package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

/**
 * The app's handle on an AdMob rewarded interstitial ad.
 */
public class AHAdmobRewardedInterstitialAd extends AHRewardedInterstitialAd {
}
