// Stand-in for the mediation SDK's rewarded ad listener.
package com.lanlevio.mediation;

public interface MaxRewardedAdListener
        extends MaxAdListener
{
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
