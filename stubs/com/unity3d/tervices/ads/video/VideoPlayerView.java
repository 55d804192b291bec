// Stand-in for the Unity ads SDK's video player view: the view its full-screen ads play their video in.
package com.unity3d.tervices.ads.video;

import android.content.Context;
import android.view.View;

/**
 * Plays a video of a given length with a volume (1, with sound, unless set).
 */
public class VideoPlayerView extends View {
    private volatile float volume = 1f;
    private volatile int durationMs;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public void play(int durationMs) {
        this.durationMs = durationMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public int getDuration() {
        return durationMs;
    }
}
