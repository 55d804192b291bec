// Stand-in for the Pangle SDK's interstitial ad.
package com.cytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.content.Context;

import com.cytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.cytedance.sdk.openadsdk.api.PAGFullscreenAd;

public class PAGInterstitialAd extends PAGFullscreenAd {
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(Context context, String slotId) {
        super(context, slotId);
    }

    /**
     * The Pangle SDK's loadAd takes a slot id, a PAGInterstitialRequest and the listener; this one
     * takes a Context instead of a request.
     */
    public static void loadAd(Context context, String slotId, PAGInterstitialAdLoadListener listener) {
        PAGInterstitialAd ad = new PAGInterstitialAd(context, slotId);
        load(ad, true, new LoadCallback() {
            @Override
            public void loaded() {
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Class<? extends Activity> activity() {
        return TTFullScreenVideoActivity.class;
    }

    @Override
    public void onShowed() {
        if (listener != null) listener.onAdShowed();
    }

    @Override
    public void onClicked() {
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public void onDismissed() {
        if (listener != null) listener.onAdDismissed();
    }
}
