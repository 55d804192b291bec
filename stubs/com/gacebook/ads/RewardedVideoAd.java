// Stand-in for the Facebook Audience Network SDK's rewarded video ad.
package com.gacebook.ads;

import android.content.Context;

/** The reward is granted when the video completes; an S2S listener then hears the server's answer (success). */
public class RewardedVideoAd extends FullscreenAd {
    private RewardedVideoAdListener adListener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }

    @Override
    AdListener listener() {
        return adListener;
    }

    @Override
    void onShown() {
        if (adListener != null) adListener.onLoggingImpression(this);
    }

    @Override
    void onCompleted() {
        if (adListener == null) return;
        adListener.onRewardedVideoCompleted();
        if (adListener instanceof S2SRewardedVideoAdListener) ((S2SRewardedVideoAdListener) adListener).onRewardServerSuccess();
    }

    @Override
    void onClosed() {
        if (adListener != null) adListener.onRewardedVideoClosed();
    }
}
