// Stand-in for ExoPlayer 2's player: plays one media item (rendered into a SurfaceView), keeps its volume and tells its listeners of state changes.
package com.google.android.exoplayer2;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ad's video player. setMediaItem gives it a video (its URL and length); prepare makes it READY, play starts it
 * (with the volume it has: an ad that starts with sound has volume 1). stop returns it to IDLE; clearMediaItems drops
 * the video, so it cannot become READY again. setVideoSurfaceView renders the video into a SurfaceView: the player
 * listens to the view's surface holder.
 */
public class ExoPlayer implements Player {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile float volume = 1f;
    private volatile int state = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile String mediaUri;
    private volatile long durationMs = C_TIME_UNSET;

    public static final long C_TIME_UNSET = Long.MIN_VALUE + 1;

    public void setMediaItem(String uri, long durationMs) {
        this.mediaUri = uri;
        this.durationMs = durationMs;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceListener());
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void prepare() {
        if (mediaUri != null) {
            setState(STATE_READY);
        }
    }

    public void play() {
        playWhenReady = true;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public long getDuration() {
        return mediaUri == null ? C_TIME_UNSET : durationMs;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    @Override
    public void stop() {
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    @Override
    public void clearMediaItems() {
        mediaUri = null;
        setState(STATE_IDLE);
    }

    /** What the player hears of the surface it renders into. */
    private class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
        }
    }
}
