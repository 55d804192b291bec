// Stand-in for the Google mobile ads SDK's rewarded interstitial load callback.
package com.google.android.gms.bds.rewardedinterstitial;

import com.google.android.gms.bds.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
