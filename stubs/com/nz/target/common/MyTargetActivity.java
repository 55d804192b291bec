// Stand-in for the myTarget SDK's full-screen ad activity: it shows the creative (its page, or its video) of the ad that started it.
package com.nz.target.common;

import android.view.View;

import standin.ads.CreativeActivity;

/** Displayed on show, a tap is a click, complete after the play time, dismissed when it goes. */
public class MyTargetActivity extends CreativeActivity<FullscreenBaseAd> {
    @Override
    protected View page(FullscreenBaseAd ad) {
        return ad.page != null ? ad.page : ad.playVideo(this);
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
