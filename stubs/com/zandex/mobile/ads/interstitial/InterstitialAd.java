// Stand-in for the Yandex mobile ads SDK's interstitial ad.
package com.zandex.mobile.ads.interstitial;

import android.app.Activity;

import com.zandex.mobile.ads.common.AdRequestConfiguration;
import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.FullscreenAd;
import com.zandex.mobile.ads.common.ImpressionData;

public class InterstitialAd extends FullscreenAd {
    private InterstitialAdEventListener listener;

    InterstitialAd(Activity context, String adUnitId, String markup) {
        super(context, adUnitId, markup);
    }

    static void load(Activity context, AdRequestConfiguration request, InterstitialAdLoadListener listener) {
        load(context, request, new LoadCallback() {
            @Override
            public void loaded(String adUnitId, String markup) {
                if (listener != null) listener.onAdLoaded(new InterstitialAd(context, adUnitId, markup));
            }

            @Override
            public void failed(AdRequestError error) {
                if (listener != null) listener.onAdFailedToLoad(error);
            }
        });
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShown() {
        if (listener != null) listener.onAdShown();
    }

    @Override
    protected void onImpression(ImpressionData data) {
        if (listener != null) listener.onAdImpression(data);
    }

    @Override
    protected void onClicked() {
        if (listener != null) listener.onAdClicked();
    }

    @Override
    protected void onDismissed() {
        if (listener != null) listener.onAdDismissed();
    }
}
