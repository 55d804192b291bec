// Stand-in for the myTarget SDK's full-screen ads (interstitial, rewarded): shown in its MyTargetActivity.
package com.nz.target.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import standin.ads.AdScreen;

/** An HTML creative is shown as its page; a native ad with a video as the video's view, its player playing it with sound. */
public abstract class FullscreenBaseAd extends BaseAd {
    /** The shown video ad's view. */
    private PlayerView videoView;

    protected FullscreenBaseAd(int slotId, Context context) {
        super(slotId, context);
    }

    /** Starts the SDK's activity with the loaded creative; without a page or a video there is nothing to show. */
    public void show() {
        if (page == null && (banner == null || !banner.hasVideo())) return;
        Intent intent = new Intent(context, MyTargetActivity.class)
                .putExtra(MyTargetActivity.EXTRA_AD_ID, MyTargetActivity.register(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The video's view, its player playing the video from now on (for AdScreen.PLAY_MILLIS). */
    PlayerView playVideo(Context activity) {
        ExoPlayer player = new ExoPlayer();
        player.setMediaItem(banner.getVideo().getUrl(), AdScreen.PLAY_MILLIS);
        player.prepare();
        player.play();
        videoView = new PlayerView(activity);
        videoView.setPlayer(player);
        return videoView;
    }

    protected abstract void onDisplay();

    protected abstract void onClick();

    /** The video has played to its end. */
    protected abstract void onCompleted();

    protected abstract void onDismiss();
}
