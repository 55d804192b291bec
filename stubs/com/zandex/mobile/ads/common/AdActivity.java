// Stand-in for the Yandex mobile ads SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.zandex.mobile.ads.common;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Shown and impression on display, a tap is a click, complete after the play time, dismissed when it goes. */
public class AdActivity extends CreativeActivity<FullscreenAd> {
    @Override
    protected CreativePage page(FullscreenAd ad) {
        return ad.page;
    }

    @Override
    protected void shown(FullscreenAd ad) {
        ad.onShown();
        ad.onImpression(ad.impressionData());
    }

    @Override
    protected void clicked(FullscreenAd ad) {
        ad.onClicked();
    }

    @Override
    protected void completed(FullscreenAd ad) {
        ad.onCompleted();
    }

    @Override
    protected void closed(FullscreenAd ad) {
        ad.onDismissed();
    }
}
