// Stand-in for the Yandex mobile ads SDK's interstitial load listener.
package com.zandex.mobile.ads.interstitial;

import com.zandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
