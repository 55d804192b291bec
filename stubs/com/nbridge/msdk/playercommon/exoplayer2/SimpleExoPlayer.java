// Stand-in for the older ExoPlayer 2 copy bundled in the Mintegral SDK: a player that keeps a volume and reports its state.
package com.nbridge.msdk.playercommon.exoplayer2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video player of the SDK's ads. prepare(durationMs) loads a video of that length and makes the player READY;
 * setPlayWhenReady(true) plays it with the volume it has (1 unless set).
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile float volume = 1f;
    private volatile int state = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long durationMs = -1L;

    public void prepare(long durationMs) {
        this.durationMs = durationMs;
        setState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public long getDuration() {
        return durationMs;
    }

    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
