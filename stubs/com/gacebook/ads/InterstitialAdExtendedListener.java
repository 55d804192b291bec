// Stand-in for the Facebook Audience Network SDK's extended interstitial listener (activity and rewarded events).
package com.gacebook.ads;

public interface InterstitialAdExtendedListener extends InterstitialAdListener {
    void onInterstitialActivityDestroyed();

    void onRewardedAdCompleted();

    void onRewardedAdServerSucceeded();

    void onRewardedAdServerFailed();
}
