// Stand-in for the myTarget SDK's native ad: its assets come from the served creative's JSON.
package com.nz.target.nativeads;

import android.content.Context;

import com.nz.target.common.BaseAd;
import com.nz.target.common.models.AdBanner;
import com.nz.target.common.models.IAdLoadingError;

public class NativeAd extends BaseAd {
    public interface NativeAdListener {
        void onLoad(AdBanner banner, NativeAd ad);

        void onNoAd(IAdLoadingError error, NativeAd ad);
    }

    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
        super(slotId, context);
    }

    public NativeAdListener getListener() {
        return listener;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public AdBanner getBanner() {
        return banner;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onLoad(banner, this);
    }

    @Override
    protected void onNoAd(IAdLoadingError error) {
        if (listener != null) listener.onNoAd(error, this);
    }
}
