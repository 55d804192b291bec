// Stand-in for the Yandex mobile ads SDK's rewarded ad.
package com.zandex.mobile.ads.rewarded;

import android.app.Activity;

import com.zandex.mobile.ads.common.AdRequestConfiguration;
import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.FullscreenAd;
import com.zandex.mobile.ads.common.ImpressionData;

public class RewardedAd extends FullscreenAd {
    private RewardedAdEventListener listener;

    RewardedAd(Activity context, String adUnitId, String markup) {
        super(context, adUnitId, markup);
    }

    static void load(Activity context, AdRequestConfiguration request, RewardedAdLoadListener listener) {
        load(context, request, new LoadCallback() {
            @Override
            public void loaded(String adUnitId, String markup) {
                if (listener != null) listener.onAdLoaded(new RewardedAd(context, adUnitId, markup));
            }

            @Override
            public void failed(AdRequestError error) {
                if (listener != null) listener.onAdFailedToLoad(error);
            }
        });
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShown() {
        if (listener != null) listener.onAdShown();
    }

    @Override
    protected void onImpression(ImpressionData data) {
        if (listener != null) listener.onAdImpression(data);
    }

    @Override
    protected void onClicked() {
        if (listener != null) listener.onAdClicked();
    }

    /** Watched to the end: the reward is earned. */
    @Override
    protected void onCompleted() {
        // The reward here is always an amount of 1 with the type "reward", whereas the SDK reports
        // the amount and type set up for the ad unit.
        if (listener != null) listener.onRewarded(new Reward(1, "reward"));
    }

    @Override
    protected void onDismissed() {
        if (listener != null) listener.onAdDismissed();
    }
}
