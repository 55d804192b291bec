// Stand-in for the myTarget SDK's rewarded ad: the reward is given when the video has played to its end.
package com.nz.target.ads;

import android.content.Context;

import com.nz.target.common.FullscreenBaseAd;
import com.nz.target.common.models.IAdLoadingError;

public class RewardedAd extends FullscreenBaseAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    private RewardedAdListener listener;

    public RewardedAd(int slotId, Context context) {
        super(slotId, context);
    }

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onLoad(this);
    }

    @Override
    protected void onNoAd(IAdLoadingError error) {
        if (listener != null) listener.onNoAd(error, this);
    }

    @Override
    protected void onDisplay() {
        if (listener != null) listener.onDisplay(this);
    }

    @Override
    protected void onClick() {
        if (listener != null) listener.onClick(this);
    }

    @Override
    protected void onCompleted() {
        if (listener != null) listener.onReward(new Reward("default"), this);
    }

    @Override
    protected void onDismiss() {
        if (listener != null) listener.onDismiss(this);
    }
}
