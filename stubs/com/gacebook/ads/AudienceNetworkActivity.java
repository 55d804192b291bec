// Stand-in for the Facebook Audience Network SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.gacebook.ads;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Shown on display, a tap is a click, complete after the play time, the page dropped and the ad closed when it goes. */
public class AudienceNetworkActivity extends CreativeActivity<FullscreenAd> {
    @Override
    protected CreativePage page(FullscreenAd ad) {
        return ad.page;
    }

    @Override
    protected void shown(FullscreenAd ad) {
        ad.onShown();
    }

    @Override
    protected void clicked(FullscreenAd ad) {
        ad.click();
    }

    @Override
    protected void completed(FullscreenAd ad) {
        ad.onCompleted();
    }

    @Override
    protected void closed(FullscreenAd ad) {
        ad.page = null;
        ad.onClosed();
    }
}
