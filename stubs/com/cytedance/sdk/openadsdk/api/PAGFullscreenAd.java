// Stand-in for the Pangle SDK's full-screen ads (interstitial, rewarded): shown in the SDK's video activities, a creative's video played by a MediaPlayer.
package com.cytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** A JSON creative's "video" is the ad's video: it plays from the start, with sound, while the ad shows. */
public abstract class PAGFullscreenAd extends PAGBaseAd {
    /** The video's player while the ad shows. */
    private MediaPlayer player;

    protected PAGFullscreenAd(Context context, String slotId) {
        super(context, slotId);
    }

    public CreativePage page() {
        return page;
    }

    protected abstract Class<? extends Activity> activity();

    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, activity()).putExtra(CreativeActivity.EXTRA_AD_ID, CreativeActivity.register(this)));
    }

    /** The ad is on screen: a creative naming a video starts playing it (a video that cannot be read does not play). */
    public void playVideo() {
        String video;
        try {
            video = new JSONObject(markup).optString("video", null);
        } catch (JSONException e) {
            return;
        }
        if (video == null) return;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(video);
        } catch (IOException e) {
            return;
        }
        player.setVolume(1f, 1f);
        player.setOnPreparedListener(MediaPlayer::start);
        player.prepareAsync();
        this.player = player;
    }

    public abstract void onShowed();

    public abstract void onClicked();

    /** The video has played to its end. */
    public void onCompleted() {
    }

    public abstract void onDismissed();
}
