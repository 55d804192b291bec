// Stand-in for the Yandex mobile ads SDK's rewarded event listener.
package com.zandex.mobile.ads.rewarded;

import com.zandex.mobile.ads.common.AdError;
import com.zandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);

    void onRewarded(Reward reward);
}
