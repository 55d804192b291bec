// Stand-in for the Yandex mobile ads SDK's banner view: the served creative's page shown inside it.
package com.zandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.ImpressionData;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * loadAd() takes the creative queued for the ad unit (CreativeServer, network "yandex"): its page is added to the
 * view and the listener hears onAdLoaded, then onImpression once the page is rendered; a tap is a click that leaves
 * the app. Without one, onAdFailedToLoad with NO_FILL.
 */
public class BannerAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("yandex", adUnitId);
            if (creative == null) {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL, "Ad request completed successfully, but there are no ads available."));
                return;
            }
            removeAllViews();
            CreativePage page = new CreativePage(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (listener == null) return;
                listener.onAdClicked();
                listener.onLeftApplication();
            });
            addView(page);
            if (listener != null) listener.onAdLoaded();
            handler.postDelayed(() -> {
                page.requestResources();
                if (listener != null) listener.onImpression(new ImpressionData("{\"adUnitId\":\"" + adUnitId + "\"}"));
            }, CreativeActivity.RENDER_DELAY_MILLIS);
        });
    }
}
