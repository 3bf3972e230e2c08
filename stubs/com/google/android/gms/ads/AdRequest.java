// Stand-in for the Google Mobile Ads class AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdRequest {
    private final String creative;
    private final Float videoVolume;
    private MediationAdapter mediationAdapter;

    protected AdRequest(String creative, Float videoVolume) {
        this.creative = creative;
        this.videoVolume = videoVolume;
    }

    /** The volume the ad's video starts playing at, or null when the ad has no video. */
    public Float getVideoVolume() {
        return videoVolume;
    }

    /** The network adapter that serves an ad made from this request, or null (Google serves it). */
    public MediationAdapter getMediationAdapter() {
        return mediationAdapter;
    }

    /** The creative markup an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    public static class Builder {
        protected String creative;
        protected Float videoVolume;
        protected MediationAdapter mediationAdapter;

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

        /** Stand-in only: the network adapter that serves the ad, as mediation would pick it. */
        public Builder setMediationAdapter(MediationAdapter adapter) {
            this.mediationAdapter = adapter;
            return this;
        }

        public AdRequest build() {
            AdRequest request = new AdRequest(creative, videoVolume);
            request.mediationAdapter = mediationAdapter;
            return request;
        }
    }
}
