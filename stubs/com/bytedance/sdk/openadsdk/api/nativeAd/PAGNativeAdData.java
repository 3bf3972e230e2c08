// Stand-in for the Pangle SDK class PAGNativeAdData (the ad service is not rebuilt): a native ad's assets, read from
// the creative JSON the ad was served with ("title", "body", "call_to_action", "icon", "video").
package com.bytedance.sdk.openadsdk.api.nativeAd;

import org.json.JSONObject;

public class PAGNativeAdData {
    private final JSONObject material;

    PAGNativeAdData(JSONObject material) {
        this.material = material;
    }

    public String getTitle() {
        return asset("title");
    }

    public String getDescription() {
        return asset("body");
    }

    public String getButtonText() {
        return asset("call_to_action");
    }

    public PAGImageItem getIcon() {
        return new PAGImageItem(asset("icon"));
    }

    public PAGNativeMediaType getMediaType() {
        return material.has("video") ? PAGNativeMediaType.PAGNativeMediaTypeVideo : PAGNativeMediaType.PAGNativeMediaTypeImage;
    }

    private String asset(String name) {
        return material.isNull(name) ? null : material.optString(name);
    }

    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage,
        PAGNativeMediaTypeVideo
    }
}
