// Stand-in for the Bigo Ads SDK's full-screen ad activity: it shows the served creative of the ad that started it.
package sg.bigo.ads.api;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Opened and impression on display, a tap is a click, a rewarded video is complete after the play time, closed when it goes. */
public class AdActivity extends CreativeActivity<FullscreenAd> {
    @Override
    protected CreativePage page(FullscreenAd ad) {
        return ad.page;
    }

    @Override
    protected void shown(FullscreenAd ad) {
        if (ad.listener != null) ad.listener.onAdOpened();
        ad.trackImpression(getWindow().getDecorView());
    }

    @Override
    protected void clicked(FullscreenAd ad) {
        ad.click();
    }

    @Override
    protected void completed(FullscreenAd ad) {
        if (ad.listener instanceof RewardAdInteractionListener) ((RewardAdInteractionListener) ad.listener).onAdRewarded();
    }

    @Override
    protected void closed(FullscreenAd ad) {
        if (ad.listener != null) ad.listener.onAdClosed();
    }
}
