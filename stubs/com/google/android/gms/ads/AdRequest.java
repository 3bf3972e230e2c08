// Stand-in for the Google Mobile Ads class AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    private final String creative;
    private final Float videoVolume;

    private AdRequest(String creative, Float videoVolume) {
        this.creative = creative;
        this.videoVolume = videoVolume;
    }

    /** The volume the ad's video starts playing at, or null when the ad has no video. */
    public Float getVideoVolume() {
        return videoVolume;
    }

    /** The creative markup an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    public static class Builder {
        private String creative;
        private Float videoVolume;

        /** Stand-in only: the creative markup the ad will serve. */
        public Builder setCreative(String html) {
            this.creative = html;
            return this;
        }

        /** Stand-in only: the ad also plays a video, starting at this volume (0 for none). */
        public Builder setVideo(float volume) {
            this.videoVolume = volume;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(creative, videoVolume);
        }
    }
}
