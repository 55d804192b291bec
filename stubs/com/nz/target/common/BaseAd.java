// Stand-in for the myTarget SDK's ad base: a slot's load takes the creative served for it.
package com.nz.target.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nz.target.common.models.AdBanner;
import com.nz.target.common.models.IAdLoadingError;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * load() takes the creative queued for the slot (CreativeServer, network "mytarget") on the main thread; without one
 * the ad hears no-ad. The served ad is kept as "banner"; an HTML creative is rendered in a page.
 */
public abstract class BaseAd {
    public static final String NETWORK = "mytarget";
    public static final String AD_SOURCE = "myTarget";

    protected final int slotId;
    protected final Context context;
    protected AdBanner banner;
    protected CreativePage page;

    protected BaseAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            CreativeServer.Creative creative = CreativeServer.next(NETWORK, String.valueOf(slotId));
            if (creative == null) {
                onNoAd(error(1000, "No ad"));
                return;
            }
            banner = new AdBanner(creative.creativeId, creative.markup);
            page = banner.isHtml() ? new CreativePage(context, banner.getSource()) : null;
            onLoaded();
        });
    }

    /** The name of the network that served the ad. */
    public String getAdSource() {
        return banner != null ? AD_SOURCE : null;
    }

    protected abstract void onLoaded();

    protected abstract void onNoAd(IAdLoadingError error);

    public static IAdLoadingError error(int code, String message) {
        return new IAdLoadingError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
