// Stand-in for Prebid Mobile's interstitial listener.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;

public interface InterstitialAdUnitListener {
    void onAdLoaded(InterstitialAdUnit interstitialAdUnit);

    void onAdDisplayed(InterstitialAdUnit interstitialAdUnit);

    void onAdFailed(InterstitialAdUnit interstitialAdUnit, AdException exception);

    void onAdClicked(InterstitialAdUnit interstitialAdUnit);

    void onAdClosed(InterstitialAdUnit interstitialAdUnit);
}
