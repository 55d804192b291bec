// Stand-in for Prebid Mobile's rewarded ad unit: the reward is earned when the ad closes.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;

public class RewardedAdUnit extends FullscreenAdUnit<RewardedAdUnitListener> {
    public RewardedAdUnit(Context context, String configId) {
        super(context, configId);
    }

    public RewardedAdUnit(Context context, String configId, RewardedEventHandler eventHandler) {
        super(context, configId, eventHandler);
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    void onFailed(AdException e) {
        if (listener != null) listener.onAdFailed(this, e);
    }

    @Override
    void onDisplayed() {
        if (listener != null) listener.onAdDisplayed(this);
    }

    @Override
    void onClicked() {
        if (listener != null) listener.onAdClicked(this);
    }

    @Override
    void onClosed() {
        if (listener != null) {
            listener.onUserEarnedReward(this);
            listener.onAdClosed(this);
        }
    }
}
