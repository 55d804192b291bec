// Stand-in for the Adn SDK's full-screen ad listener.
package io.voodoo.adn.sdk.open;

public interface AdnFullscreenAdListener {
    void onAdLoaded(AdnAd ad);

    void onAdShown(AdnAd ad);

    void onAdImpression(AdnAd ad);

    void onAdClicked(AdnAd ad);

    void onAdClosed(AdnAd ad);

    void onAdRewarded(AdnAd ad);

    void onAdLoadFailed(AdnAd ad, AdnAdError error);

    void onAdShowFailed(AdnAd ad, AdnAdError error);

    void onAdExpired(AdnAd ad);
}
