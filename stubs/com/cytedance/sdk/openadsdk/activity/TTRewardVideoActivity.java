// Stand-in for the Pangle SDK's rewarded video activity: it shows the creative of the ad that started it.
package com.cytedance.sdk.openadsdk.activity;

import com.cytedance.sdk.openadsdk.api.PAGFullscreenAd;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Its video played and showed on display, a tap is a click, complete after the play time, dismissed when it goes. */
public class TTRewardVideoActivity extends CreativeActivity<PAGFullscreenAd> {
    @Override
    protected CreativePage page(PAGFullscreenAd ad) {
        return ad.page();
    }

    @Override
    protected void shown(PAGFullscreenAd ad) {
        ad.playVideo();
        ad.onShowed();
    }

    @Override
    protected void clicked(PAGFullscreenAd ad) {
        ad.onClicked();
    }

    @Override
    protected void completed(PAGFullscreenAd ad) {
        ad.onCompleted();
    }

    @Override
    protected void closed(PAGFullscreenAd ad) {
        ad.onDismissed();
    }
}
