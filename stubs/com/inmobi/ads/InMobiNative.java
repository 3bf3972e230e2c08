// Stand-in for the InMobi SDK class InMobiNative (the ad service is not rebuilt): a native ad of a placement, whose
// assets are those of the creative handed to setCreative (JSON: "title", "body", "call_to_action", "icon",
// "click_url"), which it also keeps as its custom ad content.
package com.inmobi.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {
    private final long placementId;
    private JSONObject customAdContent;

    public InMobiNative(Context context, long placementId) {
        this.placementId = placementId;
    }

    /** Stand-in only: the creative the ad was served with. */
    public void setCreative(String json) throws JSONException {
        this.customAdContent = new JSONObject(json);
    }

    public long getPlacementId() {
        return placementId;
    }

    public JSONObject getCustomAdContent() {
        return customAdContent;
    }

    public String getAdTitle() {
        return asset("title");
    }

    public String getAdDescription() {
        return asset("body");
    }

    public String getAdCtaText() {
        return asset("call_to_action");
    }

    public String getAdIconUrl() {
        return asset("icon");
    }

    public String getAdLandingPageUrl() {
        return asset("click_url");
    }

    private String asset(String name) {
        return customAdContent == null || customAdContent.isNull(name) ? null : customAdContent.optString(name);
    }
}
