// Stand-in for the Vungle SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.wungle.ads.internal.ui;

import com.wungle.ads.FullscreenAd;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Impression on display, a tap is a click, complete after the play time, ended when it goes. */
public class VungleActivity extends CreativeActivity<FullscreenAd> {
    @Override
    protected CreativePage page(FullscreenAd ad) {
        return ad.page();
    }

    @Override
    protected void shown(FullscreenAd ad) {
        ad.shown();
    }

    @Override
    protected void clicked(FullscreenAd ad) {
        ad.clicked();
    }

    @Override
    protected void completed(FullscreenAd ad) {
        ad.completed();
    }

    @Override
    protected void closed(FullscreenAd ad) {
        ad.closed();
    }
}
