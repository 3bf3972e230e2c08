package p.haeg.adnetwork

class BidderInfo(
    val bidderConfig: InAppBidResolver?,
    val bidderUUID: String
) : BidderFactory {

    /**
     * Always returns null. This type only carries the bidder config and UUID.
     */
    override fun createAdapter(adNetworkParams: AdHolder): AdInstance? {
        return null
    }
}
