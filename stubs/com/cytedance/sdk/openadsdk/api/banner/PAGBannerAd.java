// Stand-in for the Pangle SDK's banner ad: the served creative's page in a view the app adds to its layout.
package com.cytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cytedance.sdk.openadsdk.api.PAGBaseAd;

/** Showed once the page is rendered after the view is attached; a tap is a click. */
public class PAGBannerAd extends PAGBaseAd {
    private final FrameLayout bannerView;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(Context context, String slotId) {
        super(context, slotId);
        bannerView = new FrameLayout(context);
    }

    /**
     * The Pangle SDK's loadAd takes a slot id, a PAGBannerRequest and the listener; this one takes
     * a Context instead of a request and fills the banner from the creative queued for the slot.
     */
    public static void loadAd(Context context, String slotId, PAGBannerAdLoadListener listener) {
        PAGBannerAd ad = new PAGBannerAd(context, slotId);
        load(ad, true, new LoadCallback() {
            @Override
            public void loaded() {
                ad.page.setOnClickListener(v -> {
                    if (ad.listener != null) ad.listener.onAdClicked();
                });
                ad.bannerView.addView(ad.page);
                ad.bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ad.page.requestResources();
                            if (ad.listener != null) ad.listener.onAdShowed();
                        });
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }
}
