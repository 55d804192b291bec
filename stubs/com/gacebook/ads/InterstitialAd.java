// Stand-in for the Facebook Audience Network SDK's interstitial ad.
package com.gacebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public InterstitialAdListener getAdListener() {
        return adListener;
    }

    @Override
    AdListener listener() {
        return adListener;
    }

    @Override
    void onShown() {
        if (adListener == null) return;
        adListener.onInterstitialDisplayed(this);
        adListener.onLoggingImpression(this);
    }

    @Override
    void onCompleted() {
        if (adListener instanceof InterstitialAdExtendedListener) ((InterstitialAdExtendedListener) adListener).onRewardedAdCompleted();
    }

    @Override
    void onClosed() {
        if (adListener == null) return;
        adListener.onInterstitialDismissed(this);
        if (adListener instanceof InterstitialAdExtendedListener) ((InterstitialAdExtendedListener) adListener).onInterstitialActivityDestroyed();
    }
}
