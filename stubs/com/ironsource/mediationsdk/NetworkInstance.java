// Stand-in for one network's instance in LevelPlay's mediation (the ad network's SDK is not rebuilt), built by the
// start or a test: the network, how it is priced in an auction (a "BID" or a "RATE" at its revenue), how long it
// takes to load, and the creative markup it serves. Each auction gives it fresh impression data and server data.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkInstance implements NetworkInitializationListener {
    private static final AtomicInteger IDS = new AtomicInteger();

    final String adNetwork;
    final String precision;
    final double revenue;
    final long loadDelayMs;
    private final String creative;
    private final String instanceId = String.valueOf(IDS.incrementAndGet());
    volatile InstanceState state = InstanceState.NOT_LOADED;
    private volatile ImpressionData impressionData;
    volatile AdData adData;

    public NetworkInstance(String adNetwork, String precision, double revenue, long loadDelayMs, String creative) {
        this.adNetwork = adNetwork;
        this.precision = precision;
        this.revenue = revenue;
        this.loadDelayMs = loadDelayMs;
        this.creative = creative;
    }

    public String getCreative() {
        return creative;
    }

    /** Takes part in a new auction: loading, with its offer as impression data and its bid as server data. */
    void bid(String auctionId, String adUnit) {
        impressionData = new ImpressionData(auctionId, adUnit, adNetwork, adNetwork + "_" + instanceId, instanceId, precision, revenue);
        try {
            // A display creative: its bid names no video source.
            JSONObject bid = new JSONObject().put("crid", "crid-" + Integer.toHexString(creative.hashCode())).put("adm", creative)
                    .put("ext", new JSONObject().put("videoData", new JSONObject().put("videoSource", new JSONObject().put("url", ""))));
            String adMarkup = new JSONObject().put("seatbid", new JSONObject().put("bid", new JSONArray().put(bid))).toString();
            adData = new AdData(new JSONObject().put("adMarkup", URLEncoder.encode(adMarkup, "utf-8")).toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        state = InstanceState.LOADING;
    }

    /** Finishes loading, unless a newer auction took the instance meanwhile. */
    boolean load(String auctionId) {
        if (state != InstanceState.LOADING || !auctionId.equals(impressionData.getAuctionId())) return false;
        state = InstanceState.LOADED;
        return true;
    }

    AdInfo adInfo() {
        return new AdInfo(impressionData);
    }
}
