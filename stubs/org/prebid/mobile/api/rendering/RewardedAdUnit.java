// Stand-in for Prebid Mobile's rewarded ad unit: the reward is earned when the ad closes.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;

public class RewardedAdUnit extends FullscreenAdUnit {
    private RewardedAdUnitListener rewardedAdUnitListener;

    public RewardedAdUnit(Context context, String configId) {
        super(context, configId);
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) {
        this.rewardedAdUnitListener = listener;
    }

    @Override
    void onLoaded() {
        if (rewardedAdUnitListener != null) rewardedAdUnitListener.onAdLoaded(this);
    }

    @Override
    void onFailed(AdException e) {
        if (rewardedAdUnitListener != null) rewardedAdUnitListener.onAdFailed(this, e);
    }

    @Override
    void onDisplayed() {
        if (rewardedAdUnitListener != null) rewardedAdUnitListener.onAdDisplayed(this);
    }

    @Override
    void onClicked() {
        if (rewardedAdUnitListener != null) rewardedAdUnitListener.onAdClicked(this);
    }

    @Override
    void onClosed() {
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onUserEarnedReward(this);
            rewardedAdUnitListener.onAdClosed(this);
        }
    }
}
