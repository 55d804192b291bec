// Stand-in for the Yandex mobile ads SDK's rewarded loader.
package com.zandex.mobile.ads.rewarded;

import android.app.Activity;

import com.zandex.mobile.ads.common.AdRequestConfiguration;
import com.zandex.mobile.ads.common.AdRequestError;

public class RewardedAdLoader {
    private final Activity context;
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Activity context) {
        this.context = context;
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration request) {
        RewardedAd.load(context, request, listener);
    }
}
