// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): one bid of an OpenRTB bid response.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

public class Bid {
    private final String impId;
    private final String adm;
    private final String crid;
    private final double price;

    Bid(JSONObject bid) {
        impId = bid.optString("impid");
        adm = bid.optString("adm");
        crid = bid.optString("crid");
        price = bid.optDouble("price", 0);
    }

    public String getImpId() {
        return impId;
    }

    public String getAdm() {
        return adm;
    }

    public String getCrid() {
        return crid;
    }

    public double getPrice() {
        return price;
    }
}
