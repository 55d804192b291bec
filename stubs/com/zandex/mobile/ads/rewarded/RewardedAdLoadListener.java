// Stand-in for the Yandex mobile ads SDK's rewarded load listener.
package com.zandex.mobile.ads.rewarded;

import com.zandex.mobile.ads.common.AdRequestError;

public interface RewardedAdLoadListener {
    void onAdLoaded(RewardedAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
