// Stand-in for the mediation SDK's Chartboost network adapter: it loads the Chartboost interstitial of the ad unit's location and shows it for the mediation SDK.
package com.lanlevio.mediation.adapters;

import android.app.Activity;

import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.MaxInterstitialAdapter;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.sdk.AppLovinSdk;
import com.zalvemex.sdk.Chartboost;
import com.zalvemex.sdk.Mediation;
import com.zalvemex.sdk.ads.Interstitial;
import com.zalvemex.sdk.callbacks.InterstitialCallback;
import com.zalvemex.sdk.events.CacheError;
import com.zalvemex.sdk.events.CacheEvent;
import com.zalvemex.sdk.events.ClickEvent;
import com.zalvemex.sdk.events.ShowError;
import com.zalvemex.sdk.events.ShowEvent;

/** The last loaded interstitial is kept until the adapter is destroyed. */
public class ChartboostMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter {
    private Interstitial interstitialAd;

    public ChartboostMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        return Chartboost.getSDKVersion() + ".0";
    }

    @Override
    public String getSdkVersion() {
        return Chartboost.getSDKVersion();
    }

    /** The app starts the Chartboost SDK. */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        // Success is reported at once without starting the network SDK, unlike the public adapter,
        // which starts it itself and reports the outcome when startup ends.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        interstitialAd = new Interstitial(parameters.getThirdPartyAdPlacementId(), new InterstitialCallback() {
            public void onAdLoaded(CacheEvent event, CacheError error) {
                if (error == null) listener.onInterstitialAdLoaded();
                else listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            }

            public void onAdShown(ShowEvent event, ShowError error) {
                if (error == null) listener.onInterstitialAdDisplayed();
                else listener.onInterstitialAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
            }

            public void onAdClicked(ClickEvent event) { listener.onInterstitialAdClicked(); }
        }, new Mediation("MAX", getSdkVersion(), getAdapterVersion()));
        interstitialAd.cache();
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        // Shows without checking that an ad was loaded and cached; the public adapter reports a
        // display failure instead.
        interstitialAd.show();
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
    }
}
