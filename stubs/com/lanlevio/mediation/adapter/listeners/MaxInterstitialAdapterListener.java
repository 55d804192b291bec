// Stand-in for the mediation SDK's listener of an adapter's interstitial.
package com.lanlevio.mediation.adapter.listeners;

import android.os.Bundle;

import com.lanlevio.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener
{
    void onInterstitialAdLoaded();

    void onInterstitialAdLoaded(Bundle extraInfo);

    void onInterstitialAdLoadFailed(MaxAdapterError error);

    void onInterstitialAdDisplayed();

    void onInterstitialAdDisplayFailed(MaxAdapterError error);

    void onInterstitialAdClicked();

    void onInterstitialAdHidden();
}
