// Stand-in for the Mintegral SDK's banner view: it renders the unit's creative in a WebView.
package com.nbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A load takes the unit's creative queued with CreativeServer.serve("mintegral", unitId, ...), none being a load
 * failure; the page is added to the view and rendered (its resources requested) right after the load is reported,
 * which logs the impression. A tap on the page is a click.
 */
public class MBBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MBridgeIds ids;
    private BannerAdListener bannerAdListener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void load() {
        main.post(() -> {
            CreativeServer.Creative creative = ids == null ? null : CreativeServer.next("mintegral", ids.getUnitId());
            if (creative == null) {
                if (bannerAdListener != null) bannerAdListener.onLoadFailed(ids, "no fill");
                return;
            }
            removeAllViews();
            CreativePage page = new CreativePage(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (bannerAdListener != null) bannerAdListener.onClick(ids);
            });
            addView(page);
            if (bannerAdListener != null) bannerAdListener.onLoadSuccessed(ids);
            page.requestResources();
            if (bannerAdListener != null) bannerAdListener.onLogImpression(ids);
        });
    }

    public void release() {
        removeAllViews();
        if (bannerAdListener != null) bannerAdListener.onCloseBanner(ids);
    }
}
