// Stand-in for the Prebid Mobile SDK class InterstitialAdUnit (an ad service, not rebuilt): a fullscreen ad unit whose bid
// response is the one handed through the stand-in's own setter.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class InterstitialAdUnit {
    private BidResponse bidResponse;

    public InterstitialAdUnit(Context context, String configId) {
    }

    /** Stand-in only: the OpenRTB bid response Prebid's server answers for this ad unit. */
    public void setServerResponse(String json) {
        bidResponse = new BidResponse(json, new AdUnitConfiguration());
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }
}
