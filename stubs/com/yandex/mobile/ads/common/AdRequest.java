// Stand-in for the Yandex Mobile Ads SDK's ad request (an ad service, not rebuilt).
package com.yandex.mobile.ads.common;

public class AdRequest {
    private final String creative;

    private AdRequest(String creative) {
        this.creative = creative;
    }

    /** The creative markup (HTML, or VAST XML for a video) an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    public static class Builder {
        private String creative;

        /** Stand-in only: the creative markup the ad will serve. */
        public Builder setCreative(String markup) {
            this.creative = markup;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(creative);
        }
    }
}
