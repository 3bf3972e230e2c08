// Stand-in for the Yandex Mobile Ads SDK's ad server answer (an ad service, not rebuilt): the JSON the ad keeps of
// what was served for a request, built from the creative handed in: an ad whose assets carry the creative, HTML as
// it is, a VAST video Base64-encoded under its "media" asset.
package com.yandex.mobile.ads.base;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AdResponse {
    private static int served;

    /** The raw answer, as text. */
    final String ads;
    final String markup;

    public AdResponse(String markup) {
        this.markup = markup;
        try {
            JSONObject asset = markup.trim().startsWith("<VAST")
                    ? new JSONObject().put("name", "media").put("value", new JSONObject().put("vast",
                    new JSONObject().put("data", Base64.encodeToString(markup.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))))
                    : new JSONObject().put("name", "html").put("value", markup);
            JSONObject ad = new JSONObject().put("id", "yandex-ad-" + (++served)).put("assets", new JSONArray().put(asset));
            this.ads = new JSONObject().put("native", new JSONObject().put("ads", new JSONArray().put(ad))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMarkup() {
        return markup;
    }
}
