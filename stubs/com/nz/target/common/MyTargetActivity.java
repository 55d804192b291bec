// Stand-in for the myTarget SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.nz.target.common;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Displayed on show, a tap is a click, complete after the play time, dismissed when it goes. */
public class MyTargetActivity extends CreativeActivity<FullscreenBaseAd> {
    @Override
    protected CreativePage page(FullscreenBaseAd ad) {
        return ad.page;
    }

    @Override
    protected void shown(FullscreenBaseAd ad) {
        ad.onDisplay();
    }

    @Override
    protected void clicked(FullscreenBaseAd ad) {
        ad.onClick();
    }

    @Override
    protected void completed(FullscreenBaseAd ad) {
        ad.onCompleted();
    }

    @Override
    protected void closed(FullscreenBaseAd ad) {
        ad.onDismiss();
    }
}
