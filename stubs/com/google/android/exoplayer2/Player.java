// Stand-in for ExoPlayer 2's player interface: its playback states and the listener told of state changes.
package com.google.android.exoplayer2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Marks an int that holds one of the STATE_ constants. */
    @Target({ElementType.TYPE_USE, ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
    @interface State {
    }

    interface Listener {
        default void onPlaybackStateChanged(@State int playbackState) {
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    float getVolume();

    void setVolume(float volume);

    long getDuration();

    boolean isPlaying();

    void stop();

    void clearMediaItems();
}
