// Stand-in for the InMobi class AdMetaInfo (the ad service is not rebuilt): what InMobi tells of a fetched ad.
package com.inmobi.ads;

import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeId;
    private final JSONObject bidInfo;

    public AdMetaInfo(String creativeId, JSONObject bidInfo) {
        this.creativeId = creativeId;
        this.bidInfo = bidInfo;
    }

    public String getCreativeID() {
        return creativeId;
    }

    /** The winning bid, with the bidder under "buyerName"; null for an ad InMobi served itself. */
    public JSONObject getBidInfo() {
        return bidInfo;
    }
}
