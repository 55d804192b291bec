// Stand-in for the mediation SDK's interstitial interface of network adapters.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxInterstitialAdapter
{
    void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener);

    void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener);
}
