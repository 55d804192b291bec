// Stand-in for the Vungle SDK's ad base: a placement's load takes the creative served for it.
package com.wungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * load() takes the creative queued for the placement (CreativeServer, network "vungle") on the main thread, else the
 * listener hears the load failed. An HTML creative is rendered in a page the ad keeps.
 */
public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;
    protected BaseAdListener adListener;
    protected String creativeId;
    protected String markup;
    protected CreativePage page;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("vungle", placementId);
            if (creative == null) {
                if (adListener != null) adListener.onAdFailedToLoad(this, "No fill");
                return;
            }
            creativeId = creative.creativeId;
            markup = creative.markup;
            page = render() ? new CreativePage(context, markup) : null;
            loaded();
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    /** Whether the creative is an HTML page (false for a native ad's assets). */
    protected boolean render() {
        return true;
    }

    protected void loaded() {
    }
}
