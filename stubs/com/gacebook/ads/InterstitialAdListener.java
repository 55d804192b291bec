// Stand-in for the Facebook Audience Network SDK's interstitial listener.
package com.gacebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
