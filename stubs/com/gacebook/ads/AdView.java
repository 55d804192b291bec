// Stand-in for the Facebook Audience Network SDK's banner view: it renders the placement's creative in a WebView.
package com.gacebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A load takes the placement's creative queued with CreativeServer.serve("facebook", placementId, ...), no creative
 * being a no-fill error; the creative's page is added to the view and rendered (its resources requested) right after
 * the load is reported, which logs the impression. A tap on the page is a click.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private CreativePage page;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        main.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("facebook", placementId);
            if (creative == null) {
                if (adListener != null) adListener.onError(this, AdError.NO_FILL);
                return;
            }
            removeAllViews();
            page = new CreativePage(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (adListener != null) adListener.onAdClicked(this);
            });
            addView(page);
            if (adListener != null) adListener.onAdLoaded(this);
            page.requestResources();
            if (adListener != null) adListener.onLoggingImpression(this);
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
        page = null;
    }
}
