// Stand-in for AppLovin MAX's native ad assets (the ad service is not rebuilt): those of the creative JSON the ad was
// served with ("title", "body", "call_to_action", "advertiser", "icon").
package com.applovin.mediation.nativeAds;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxNativeAd {
    private final JSONObject assets;

    /** Stand-in only: the assets of the creative the ad was served with. */
    public MaxNativeAd(String creative) throws JSONException {
        this.assets = new JSONObject(creative);
    }

    public String getTitle() {
        return asset("title");
    }

    public String getBody() {
        return asset("body");
    }

    public String getCallToAction() {
        return asset("call_to_action");
    }

    public String getAdvertiser() {
        return asset("advertiser");
    }

    public MaxNativeAdImage getIcon() {
        return asset("icon") == null ? null : new MaxNativeAdImage(Uri.parse(asset("icon")));
    }

    public float getMediaContentAspectRatio() {
        return 0f;
    }

    private String asset(String name) {
        return assets.isNull(name) ? null : assets.optString(name);
    }

    public static class MaxNativeAdImage {
        private final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
