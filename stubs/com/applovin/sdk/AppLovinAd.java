// Stand-in for the AppLovin SDK's ad (the ad service is not rebuilt): the ad's JSON as the ad server answered
// it, with the creative markup handed to the stand-in that loaded it.
package com.applovin.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class AppLovinAd {
    private static final AtomicLong IDS = new AtomicLong(1000);

    private final JSONObject fullResponse = new JSONObject();

    /** An ad of the zone and size (BANNER, INTERSTITIAL) serving the creative markup. */
    public AppLovinAd(String zoneId, String size, boolean incentivized, String creative) {
        try {
            fullResponse.put("ad_id", String.valueOf(IDS.incrementAndGet()))
                    .put("zone_id", zoneId)
                    .put("ad_size", size)
                    .put("ad_type", incentivized ? "VIDEOA" : "REGULAR")
                    .put("html", creative);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getZoneId() {
        return fullResponse.optString("zone_id");
    }

    public long getAdIdNumber() {
        return Long.parseLong(fullResponse.optString("ad_id"));
    }

    /** Stand-in only: the markup the ad's screen renders. */
    public String getHtml() {
        return fullResponse.optString("html");
    }
}
