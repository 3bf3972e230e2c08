// Stand-in for the Google Mobile Ads video player of a fullscreen ad (the ad service is not rebuilt): the listener
// of the surface the video plays on, holding the player's audio track.
package com.google.android.gms.ads.internal;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.TextureView;

public class VideoSurface implements TextureView.SurfaceTextureListener {
    private final SoundTrack track;

    public VideoSurface(float volume) {
        track = new SoundTrack();
        track.setVolume(volume);
        track.play();
    }

    /** Stand-in only: the volume the video's sound plays at now. */
    public float getVolume() {
        return track.volume;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        track.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** The video's audio track, which keeps the volume it was last set to. */
    static final class SoundTrack extends AudioTrack {
        float volume = 1f;

        SoundTrack() {
            super(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    4096, AudioTrack.MODE_STREAM);
        }

        @Override
        public int setVolume(float gain) {
            volume = gain;
            return super.setVolume(gain);
        }
    }
}
