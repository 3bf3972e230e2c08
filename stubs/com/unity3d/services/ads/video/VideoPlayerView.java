// Stand-in for the Unity Ads SDK's video view (an ad service, not rebuilt): a VideoView holding its volume and the
// duration the start or a test gives it.
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
    private final int durationMs;
    private float volume = 1f;

    public VideoPlayerView(Context context, int durationMs) {
        super(context);
        this.durationMs = durationMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public int getDuration() {
        return durationMs;
    }
}
