// Stand-in for Prebid Mobile's interstitial ad unit.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;

public class InterstitialAdUnit extends FullscreenAdUnit {
    private InterstitialAdUnitListener interstitialAdUnitListener;

    public InterstitialAdUnit(Context context, String configId) {
        super(context, configId);
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
        this.interstitialAdUnitListener = listener;
    }

    @Override
    void onLoaded() {
        if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdLoaded(this);
    }

    @Override
    void onFailed(AdException e) {
        if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdFailed(this, e);
    }

    @Override
    void onDisplayed() {
        if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdDisplayed(this);
    }

    @Override
    void onClicked() {
        if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdClicked(this);
    }

    @Override
    void onClosed() {
        if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdClosed(this);
    }
}
