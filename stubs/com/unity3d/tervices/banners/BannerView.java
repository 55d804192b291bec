// Stand-in for the Unity Ads SDK's banner view: it renders the placement's creative in the SDK's WebView.
package com.unity3d.tervices.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.tervices.core.webview.WebView;

import standin.ads.CreativeServer;

/**
 * A load takes the placement's creative queued with CreativeServer.serve("unity", placementId, ...), none being a
 * load failure; the page is added to the view and rendered (its resources requested) right after the load is
 * reported, which shows the banner. A tap on the page is a click.
 */
public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IListener listener;

    public BannerView(Activity activity, String placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("unity", placementId);
            if (creative == null) {
                if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo("no fill"));
                return;
            }
            removeAllViews();
            WebView page = new WebView(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClick(this);
            });
            addView(page);
            if (listener != null) listener.onBannerLoaded(this);
            page.requestResources();
            if (listener != null) listener.onBannerShown(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
