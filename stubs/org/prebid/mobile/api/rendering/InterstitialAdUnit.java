// Stand-in for Prebid Mobile's interstitial ad unit.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

public class InterstitialAdUnit extends FullscreenAdUnit<InterstitialAdUnitListener> {
    public InterstitialAdUnit(Context context, String configId) {
        super(context, configId);
    }

    public InterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        super(context, configId, eventHandler);
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    void onFailed(AdException e) {
        if (listener != null) listener.onAdFailed(this, e);
    }

    @Override
    void onDisplayed() {
        if (listener != null) listener.onAdDisplayed(this);
    }

    @Override
    void onClicked() {
        if (listener != null) listener.onAdClicked(this);
    }

    @Override
    void onClosed() {
        if (listener != null) listener.onAdClosed(this);
    }
}
