// Stand-in for the Google Mobile Ads class AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final String creative;
    private String mediationAdapter;
    private Bundle serverParameters;

    protected AdRequest(String creative) {
        this.creative = creative;
    }

    /** The creative markup an ad made from this request serves, or null (no fill). */
    public String getCreative() {
        return creative;
    }

    /** The class of the mediation adapter whose network serves the creative, or null when AdMob serves it. */
    public String getMediationAdapter() {
        return mediationAdapter;
    }

    /** The mediation adapter's parameters, as the ad unit's mediation group gives them. */
    public Bundle getServerParameters() {
        return serverParameters;
    }

    public static class Builder {
        protected String creative;
        private String mediationAdapter;
        private Bundle serverParameters;

        /** Stand-in only: the creative markup the ad will serve. */
        public Builder setCreative(String html) {
            this.creative = html;
            return this;
        }

        /**
         * Stand-in only: the ad unit's mediation group serves the creative through this network's mediation adapter,
         * with these parameters.
         */
        public Builder setMediationAdapter(String adapterClassName, Bundle serverParameters) {
            this.mediationAdapter = adapterClassName;
            this.serverParameters = serverParameters;
            return this;
        }

        public AdRequest build() {
            AdRequest request = new AdRequest(creative);
            request.mediationAdapter = mediationAdapter;
            request.serverParameters = serverParameters;
            return request;
        }
    }
}
