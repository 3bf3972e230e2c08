// Stand-in for Amazon's APS ad SDK (an ad service, not rebuilt): a bid APS won for an ad slot; the app puts its
// custom parameters on the ad server's request.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final String bidId;

    public DTBAdResponse(String bidId) {
        this.bidId = bidId;
    }

    public String getBidId() {
        return bidId;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return Collections.singletonMap("amzn_b", Collections.singletonList(bidId));
    }
}
