// Stand-in for the FairBid SDK's banners: a placement's creative shown in the app's container.
package com.gzber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.gzber.fairbid.ads.banner.BannerError;
import com.gzber.fairbid.ads.banner.BannerListener;
import com.gzber.inneractive.sdk.external.InneractiveAdSpot;
import com.gzber.inneractive.sdk.external.InneractiveAdSpotManager;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * show() takes the placement's creative queued with CreativeServer.serve("fyber", placementId, ...) (none is an
 * error), adds its page to the container, reports the show and renders it (its resources requested). A tap on the
 * page is a click.
 */
public final class Banner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static BannerListener listener;

    private Banner() {
    }

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static BannerListener getBannerListener() {
        return listener;
    }

    public static void show(String placementId, ViewGroup container) {
        MAIN.post(() -> {
            if (listener != null) listener.onRequestStart(placementId);
            CreativeServer.Creative creative = CreativeServer.next("fyber", placementId);
            if (creative == null) {
                if (listener != null) listener.onError(placementId, new BannerError("no fill"));
                return;
            }
            InneractiveAdSpot spot = new InneractiveAdSpot(container.getContext(), placementId, creative);
            InneractiveAdSpotManager.get().add(spot);
            CreativePage page = spot.getWebView();
            page.setOnClickListener(v -> {
                if (listener != null) listener.onClick(placementId);
            });
            container.addView(page);
            if (listener != null) listener.onLoad(placementId);
            if (listener != null) listener.onShow(placementId, new ImpressionData(placementId, "fyber", creative.creativeId));
            page.requestResources();
        });
    }

    public static void destroy(String placementId, ViewGroup container) {
        container.removeAllViews();
    }
}
