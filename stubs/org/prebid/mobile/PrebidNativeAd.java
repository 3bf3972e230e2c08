// Stand-in for the Prebid SDK class PrebidNativeAd (the ad service is not rebuilt): a native ad whose assets are
// those of the creative it was made from (JSON: "title", "body", "call_to_action", "advertiser", "icon", "image").
package org.prebid.mobile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PrebidNativeAd {
    private final JSONObject assets;

    private PrebidNativeAd(JSONObject assets) {
        this.assets = assets;
    }

    /** Stand-in only: the native ad the bid's creative makes. */
    public static PrebidNativeAd create(String creative) throws JSONException {
        return new PrebidNativeAd(new JSONObject(creative));
    }

    public String getTitle() {
        return asset("title");
    }

    public String getDescription() {
        return asset("body");
    }

    public String getCallToAction() {
        return asset("call_to_action");
    }

    public String getSponsoredBy() {
        return asset("advertiser");
    }

    public String getIconUrl() {
        return asset("icon");
    }

    public String getImageUrl() {
        return asset("image");
    }

    public List<NativeImage> getImages() {
        List<NativeImage> images = new ArrayList<>();
        if (asset("image") != null) {
            images.add(new NativeImage(asset("image")));
        }
        return images;
    }

    private String asset(String name) {
        return assets.isNull(name) ? null : assets.optString(name);
    }
}
