package com.appharbr.sdk.engine.mediators.adcolony.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bdcolony.sdk.AdColonyAdView;

/**
 * The container the app shows an AdColony banner in, handed to the SDK as the banner's ad object. The SDK keeps the
 * banner view it filled here, so the banner's zone can be read from it.
 */
public class AdColonyBannerWrapper extends FrameLayout {
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(Context context) {
        super(context);
    }

    public ViewGroup getContainer() {
        return this;
    }

    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
