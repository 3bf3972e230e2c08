package p.haeg.adnetwork

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class BidderInfo(
    val bidderConfig: InAppBidResolver?,
    val bidderUUID: String
) : BidderFactory {

    /** The bidder's native-ad loader and UUID, as the native factory names them. */
    val nativeAdFactory: InAppBidResolver?
        get() = bidderConfig
    val mediatorInstance: String
        get() = bidderUUID

    /**
     * Always returns null. This type only carries the bidder config and UUID.
     */
    override fun createAdapter(adNetworkParams: AdHolder): AdInstance? {
        return null
    }
}

/** resolveBid, with the argument names the native factory gives. */
fun InAppBidResolver.createNativeAd(
    adObject: Any?,
    bidding: InAppBidding?,
    mediatorExtraData: AdContainer,
    dataSource: AdDataSource,
    mediatorInstance: String?,
): AdLoader? = resolveBid(adObject, bidding, mediatorExtraData, dataSource, mediatorInstance)
