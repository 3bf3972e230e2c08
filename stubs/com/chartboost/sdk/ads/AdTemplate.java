// Stand-in for what the Chartboost ad server answers for an ad (the ad service is not rebuilt): the template
// parameters the SDK fills its ad with ("{% adm %}" markup, Base64 encoded, its creative id and impression id, or a
// video template's video and click links) and the bid response.
package com.chartboost.sdk.ads;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class AdTemplate {
    final Map<String, String> params = new HashMap<>();
    final String bidResponse;

    /**
     * A creative of HTML or VAST markup serves it as "{% adm %}"; a JSON object with "link" and "video_link" serves a
     * video template, which holds no markup.
     */
    AdTemplate(String location, String creative) {
        String creativeId = "cb-" + Integer.toHexString(creative.hashCode());
        params.put("{% crid %}", creativeId);
        params.put("{% impression_id %}", location + "-" + Integer.toHexString(System.identityHashCode(this)));
        params.put("{% app_name %}", "Aldatro");
        if (creative.trim().startsWith("{")) {
            try {
                JSONObject template = new JSONObject(creative);
                params.put("{% video_link %}", template.optString("video_link"));
                params.put("{% description %}", template.optString("description"));
                params.put("{% click_url %}", "https://live.chartboost.example/click?link=" + template.optString("link") + "&ad=" + creativeId);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            params.put("{% adm %}", Base64.encodeToString(creative.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            params.put("{% encoding %}", "base64");
        }
        bidResponse = "{\"crid\":\"" + creativeId + "\",\"location\":\"" + location + "\"}";
    }

    /** What the ad shows: its markup, or for a video template a page that plays the video and links on. */
    String page() {
        String adm = params.get("{% adm %}");
        if (adm != null) {
            return new String(Base64.decode(adm, Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "<html><body><video src=\"" + params.get("{% video_link %}") + "\"></video><a href=\""
                + params.get("{% click_url %}") + "\">" + params.get("{% description %}") + "</a></body></html>";
    }
}
