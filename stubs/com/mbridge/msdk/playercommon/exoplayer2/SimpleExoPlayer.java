// Stand-in for the Mintegral ad SDK's bundled ExoPlayer (an ad service, not rebuilt): it holds a volume and a playback
// state; the start or a test plays it through the stand-in's own play().
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private final long durationMs;
    private float volume = 1f;
    private boolean playing;

    public SimpleExoPlayer(long durationMs) {
        this.durationMs = durationMs;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return durationMs;
    }

    /** The stand-in's own: the video is ready and plays. */
    public void play() {
        playing = true;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(true, STATE_READY);
        }
    }
}
