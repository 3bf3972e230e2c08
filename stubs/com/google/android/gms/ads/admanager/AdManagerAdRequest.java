// Stand-in for the Google Mobile Ads class AdManagerAdRequest (the ad service is not rebuilt): a request to GAM,
// with the custom targeting the app puts on it (in-app bidders' keys, for one).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManagerAdRequest extends AdRequest {
    private final JSONObject customTargeting;

    private AdManagerAdRequest(String creative, Float videoVolume, JSONObject customTargeting) {
        super(creative, videoVolume);
        this.customTargeting = customTargeting;
    }

    /** Stand-in only: the response GAM's SDK keeps for an ad served for this request, as JSON text. */
    public String toResponseJson() {
        try {
            return new JSONObject().put("targeting", customTargeting).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static class Builder extends AdRequest.Builder {
        private final JSONObject customTargeting = new JSONObject();

        public Builder addCustomTargeting(String key, String value) {
            try {
                customTargeting.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public Builder setCreative(String html) {
            super.setCreative(html);
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(creative, videoVolume, customTargeting);
        }
    }
}
