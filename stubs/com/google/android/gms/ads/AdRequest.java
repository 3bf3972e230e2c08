// Stand-in for the Google Mobile Ads class AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    private final String creative;

    protected AdRequest(String creative) {
        this.creative = creative;
    }

    /** The creative markup an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    public static class Builder {
        protected String creative;

        /** Stand-in only: the creative markup the ad will serve. */
        public Builder setCreative(String html) {
            this.creative = html;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(creative);
        }
    }
}
