// Stand-in for the myTarget SDK's interstitial ad.
package com.nz.target.ads;

import android.content.Context;

import com.nz.target.common.FullscreenBaseAd;
import com.nz.target.common.models.IAdLoadingError;

public class InterstitialAd extends FullscreenBaseAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        super(slotId, context);
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onLoad(this);
    }

    @Override
    protected void onNoAd(IAdLoadingError error) {
        if (listener != null) listener.onNoAd(error, this);
    }

    @Override
    protected void onDisplay() {
        if (listener != null) listener.onDisplay(this);
    }

    @Override
    protected void onClick() {
        if (listener != null) listener.onClick(this);
    }

    @Override
    protected void onCompleted() {
        if (listener != null) listener.onVideoCompleted(this);
    }

    @Override
    protected void onDismiss() {
        if (listener != null) listener.onDismiss(this);
    }
}
