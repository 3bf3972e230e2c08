// Stand-in for the BidMachine SDK's auction result (an ad service, not rebuilt): what won the ad's auction.
package io.bidmachine.models;

import io.bidmachine.CreativeFormat;

public class AuctionResult {
    private final String creativeId;
    private final CreativeFormat creativeFormat;

    public AuctionResult(String creativeId, CreativeFormat creativeFormat) {
        this.creativeId = creativeId;
        this.creativeFormat = creativeFormat;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeFormat getCreativeFormat() {
        return creativeFormat;
    }
}
