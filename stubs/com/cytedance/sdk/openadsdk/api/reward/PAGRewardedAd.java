// Stand-in for the Pangle SDK's rewarded ad: the reward is earned when the video has played to its end.
package com.cytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.content.Context;

import com.cytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.cytedance.sdk.openadsdk.api.PAGFullscreenAd;

public class PAGRewardedAd extends PAGFullscreenAd {
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(Context context, String slotId) {
        super(context, slotId);
    }

    public static void loadAd(Context context, String slotId, PAGRewardedAdLoadListener listener) {
        PAGRewardedAd ad = new PAGRewardedAd(context, slotId);
        load(ad, true, new LoadCallback() {
            @Override
            public void loaded() {
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public PAGRewardedAdInteractionListener getAdInteractionListener() {
        return listener;
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Class<? extends Activity> activity() {
        return TTRewardVideoActivity.class;
    }

    @Override
    public void onShowed() {
        if (listener != null) listener.onAdShowed();
    }

    @Override
    public void onClicked() {
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public void onCompleted() {
        // The reward is always 1 named "reward"; the Pangle SDK gives the amount and name set for
        // the slot.
        if (listener != null) listener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
    }

    @Override
    public void onDismissed() {
        if (listener != null) listener.onAdDismissed();
    }
}
