// Stand-in for the BidMachine SDK's native ad (an ad service, not rebuilt): its assets are those of the creative handed
// to setCreative (JSON: "title", "body", "call_to_action", "icon", "image", "video").
package io.bidmachine.nativead;

import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends BidMachineAd<NativeAd, Object, Object, Object, Object, Object> {
    private JSONObject assets = new JSONObject();

    public NativeAd() {
        super("bm-native", CreativeFormat.Native);
    }

    /** Stand-in only: the creative the ad was served with. */
    public void setCreative(String json) throws JSONException {
        this.assets = new JSONObject(json);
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

    public boolean hasVideo() {
        return !assets.isNull("video");
    }

    public MediaAsset getIcon() {
        return asset("icon") == null ? null : new MediaAsset(asset("icon"));
    }

    public MediaAsset getMainImage() {
        return asset("image") == null ? null : new MediaAsset(asset("image"));
    }

    private String asset(String name) {
        return assets.isNull(name) ? null : assets.optString(name);
    }

    /** An image of the ad, with the URL it is loaded from. */
    public static class MediaAsset {
        private final String remoteUrl;

        MediaAsset(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }
    }
}
