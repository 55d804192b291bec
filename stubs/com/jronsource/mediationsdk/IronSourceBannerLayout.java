// Stand-in for the ironSource SDK's banner layout: it shows the served banner creative.
package com.jronsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jronsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;
    /** The served ad's response (its bid, with the creative's markup). */
    Object response;
    /** The placement the layout was loaded for; null for the default placement. */
    String placementName;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void removeBannerListener() {
        this.bannerListener = null;
    }

    public String getPlacementName() {
        return placementName;
    }

}
