// Stand-in for the Nimbus ad SDK (an ad service, not rebuilt): a bid, with its kind ("static" or "video"), its
// creative markup and creative id, as handed in by the game.
package com.adsbynimbus.openrtb.response;

public class BidResponse {
    private final String type;
    private final String auctionId;
    private final String markup;
    private final String crid;

    public BidResponse(String type, String auctionId, String markup, String crid) {
        this.type = type;
        this.auctionId = auctionId;
        this.markup = markup;
        this.crid = crid;
    }

    public String getType() {
        return type;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getMarkup() {
        return markup;
    }

    public String getCrid() {
        return crid;
    }
}
