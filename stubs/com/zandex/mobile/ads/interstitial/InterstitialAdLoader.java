// Stand-in for the Yandex mobile ads SDK's interstitial loader.
package com.zandex.mobile.ads.interstitial;

import android.app.Activity;

import com.zandex.mobile.ads.common.AdRequestConfiguration;
import com.zandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {
    private final Activity context;
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Activity context) {
        this.context = context;
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration request) {
        InterstitialAd.load(context, request, listener);
    }
}
