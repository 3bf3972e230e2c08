// Stand-in for the Mintegral ad SDK's bundled copy of the ExoPlayer player (an ad service, not rebuilt): its state
// constants and event listener.
package com.mbridge.msdk.playercommon.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_READY = 3;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
