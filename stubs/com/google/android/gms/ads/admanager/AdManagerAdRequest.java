// Stand-in for the Google Mobile Ads class AdManagerAdRequest (the ad service is not rebuilt): a request to GAM.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(String creative, Float videoVolume) {
        super(creative, videoVolume);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(creative, videoVolume);
        }
    }
}
