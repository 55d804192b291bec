// Stand-in for the Mintegral SDK's full-screen video ad activity: it shows the creative of the handler that started it.
package com.nbridge.msdk.reward.player;

import com.nbridge.msdk.videocommon.VideoAdHandler;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Shown on display, a tap is a click, complete after the play time, closed when it goes. */
public class MBRewardVideoActivity extends CreativeActivity<VideoAdHandler> {
    @Override
    protected CreativePage page(VideoAdHandler ad) {
        return ad.getCreativePage();
    }

    @Override
    protected void shown(VideoAdHandler ad) {
        ad.onShown();
    }

    @Override
    protected void clicked(VideoAdHandler ad) {
        ad.onClicked();
    }

    @Override
    protected void completed(VideoAdHandler ad) {
        ad.onCompleted();
    }

    @Override
    protected void closed(VideoAdHandler ad) {
        ad.onClosed();
    }
}
