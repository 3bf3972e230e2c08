// Stand-in for the Bigo Ads SDK's native ad (an ad service, not rebuilt): its assets are those of the creative handed
// to setCreative (JSON: "title", "body", "call_to_action", "icon", "click_url").
package sg.bigo.ads.api;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {
    private JSONObject assets = new JSONObject();

    /** Stand-in only: the creative the ad was served with. */
    public void setCreative(String json) throws JSONException {
        this.assets = new JSONObject(json);
    }

    public String getCreativeId() {
        return "bigo-" + Integer.toHexString(assets.toString().hashCode());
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

    private String asset(String name) {
        return assets.isNull(name) ? null : assets.optString(name);
    }
}
