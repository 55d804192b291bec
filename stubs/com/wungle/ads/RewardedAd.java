// Stand-in for the Vungle SDK's rewarded ad: the reward is given when the video has played to its end.
package com.wungle.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    public interface RewardedAdListener extends BaseAdListener {
        void onAdRewarded(BaseAd ad);
    }

    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void completed() {
        if (adListener instanceof RewardedAdListener) ((RewardedAdListener) adListener).onAdRewarded(this);
    }
}
