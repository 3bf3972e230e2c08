// Stand-in for the Vungle SDK class NativeAd (the ad service is not rebuilt): a native ad of a placement, whose
// assets are those of the creative handed to setCreative (JSON: "title", "body", "call_to_action", "advertiser",
// "rating").
package com.vungle.ads;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {
    private final String placementId;
    private JSONObject assets = new JSONObject();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Stand-in only: the creative the ad was served with. */
    public void setCreative(String json) throws JSONException {
        this.assets = new JSONObject(json);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdTitle() {
        return asset("title");
    }

    public String getAdBodyText() {
        return asset("body");
    }

    public String getAdCallToActionText() {
        return asset("call_to_action");
    }

    public String getAdSponsoredText() {
        return asset("advertiser");
    }

    @Nullable
    public Double getAdStarRating() {
        return assets.has("rating") ? assets.optDouble("rating") : null;
    }

    private String asset(String name) {
        return assets.isNull(name) ? null : assets.optString(name);
    }
}
