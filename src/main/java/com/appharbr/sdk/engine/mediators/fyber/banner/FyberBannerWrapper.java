package com.appharbr.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The container the app shows a Fyber (FairBid) banner placement in, handed to the SDK as the banner's ad view.
 */
public class FyberBannerWrapper extends FrameLayout {
    private final String placementId;

    public FyberBannerWrapper(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public ViewGroup getContainer() {
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }
}
