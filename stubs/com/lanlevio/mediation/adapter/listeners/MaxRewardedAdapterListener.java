// Stand-in for the mediation SDK's listener of an adapter's rewarded ad.
package com.lanlevio.mediation.adapter.listeners;

import android.os.Bundle;

import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener
{
    void onRewardedAdLoaded();

    void onRewardedAdLoaded(Bundle extraInfo);

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    void onRewardedAdClicked();

    void onRewardedAdHidden();

    void onRewardedAdVideoStarted();

    void onRewardedAdVideoCompleted();

    void onUserRewarded(MaxReward reward);
}
