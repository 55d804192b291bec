// Stand-in for the Vungle SDK's banner ad: once loaded, its view holds the creative's page.
package com.wungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The page is rendered and the impression heard once the view is added; a tap is a click. */
public class BannerAd extends BaseAd {
    private final BannerView bannerView;

    public BannerAd(Context context, String placementId) {
        super(context, placementId);
        bannerView = new BannerView(context);
    }

    @Override
    protected void loaded() {
        page.setOnClickListener(v -> {
            if (adListener != null) adListener.onAdClicked(this);
        });
        bannerView.removeAllViews();
        bannerView.addView(page);
        new Handler(Looper.getMainLooper()).post(() -> {
            page.requestResources();
            if (adListener != null) adListener.onAdImpression(this);
        });
    }

    public BannerView getBannerView() {
        return bannerView;
    }
}
