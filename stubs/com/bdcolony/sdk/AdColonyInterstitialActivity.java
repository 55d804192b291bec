// Stand-in for the AdColony SDK's full-screen ad activity: it shows the creative of the interstitial that started it.
package com.bdcolony.sdk;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Opened on display, a tap is a click, expired and closed when the activity goes. */
public class AdColonyInterstitialActivity extends CreativeActivity<AdColonyInterstitial> {
    @Override
    protected CreativePage page(AdColonyInterstitial ad) {
        return ad.page();
    }

    @Override
    protected void shown(AdColonyInterstitial ad) {
        if (ad.getListener() != null) ad.getListener().onOpened(ad);
    }

    @Override
    protected void clicked(AdColonyInterstitial ad) {
        if (ad.getListener() != null) ad.getListener().onClicked(ad);
    }

    @Override
    protected void closed(AdColonyInterstitial ad) {
        ad.expire();
        if (ad.getListener() != null) ad.getListener().onClosed(ad);
    }
}
