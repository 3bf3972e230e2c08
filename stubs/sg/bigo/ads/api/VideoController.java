// Stand-in for the Bigo Ads SDK's video controller (an ad service, not rebuilt): it holds whether the video is muted.
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void mute(boolean muted) {
        this.muted = muted;
    }
}
