// Stand-in for the Pangle SDK class PAGNativeAd (the ad service is not rebuilt): a native ad of an ad slot, served
// with the creative handed to setCreative (the ad's assets as JSON), which it keeps as its material.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PAGNativeAd {
    private final String slotId;
    private String material;

    public PAGNativeAd(String slotId) {
        this.slotId = slotId;
    }

    /** Stand-in only: the creative the ad was served with. */
    public void setCreative(String json) {
        this.material = json;
    }

    public PAGNativeAdData getNativeAdData() {
        if (material == null) {
            return null;
        }
        try {
            return new PAGNativeAdData(new JSONObject(material));
        } catch (JSONException e) {
            return null;
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("tag_id", slotId);
        return info;
    }
}
