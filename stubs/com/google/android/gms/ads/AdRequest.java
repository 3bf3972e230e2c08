// Stand-in for the Google Mobile Ads class AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

public class AdRequest {
    private final String creative;
    private CustomEventAdapter mediationAdapter;

    protected AdRequest(String creative) {
        this.creative = creative;
    }

    /** The creative markup an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    /** The adapter of another network that serves this request's ad (mediation), or null: AdMob serves it. */
    public CustomEventAdapter getMediationAdapter() {
        return mediationAdapter;
    }

    public static class Builder {
        protected String creative;
        private CustomEventAdapter mediationAdapter;

        /** Stand-in only: the creative markup the ad will serve. */
        public Builder setCreative(String html) {
            this.creative = html;
            return this;
        }

        /** Stand-in only: the ad is served through another network's adapter, which holds that network's ad. */
        public Builder setMediationAdapter(CustomEventAdapter adapter) {
            this.mediationAdapter = adapter;
            return this;
        }

        public AdRequest build() {
            AdRequest request = new AdRequest(creative);
            request.mediationAdapter = mediationAdapter;
            return request;
        }
    }
}
