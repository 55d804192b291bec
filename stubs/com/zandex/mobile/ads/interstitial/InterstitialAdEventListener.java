// Stand-in for the Yandex mobile ads SDK's interstitial event listener.
package com.zandex.mobile.ads.interstitial;

import com.zandex.mobile.ads.common.AdError;
import com.zandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);
}
