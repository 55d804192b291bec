// Stand-in for the Vungle SDK's ad listener.
package com.wungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd ad);

    void onAdFailedToLoad(BaseAd ad, String error);

    void onAdImpression(BaseAd ad);

    void onAdClicked(BaseAd ad);

    void onAdEnd(BaseAd ad);
}
