// Stand-in for the Nimbus ad SDK (an ad service, not rebuilt): the answer to an ad request, holding its bid.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.response.BidResponse;

public class NimbusResponse {
    private final BidResponse bid;

    public NimbusResponse(BidResponse bid) {
        this.bid = bid;
    }

    public BidResponse getBid() {
        return bid;
    }
}
