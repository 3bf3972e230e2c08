package p.haeg.adnetwork

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * The Prebid object (ad unit or view holding the bid response) that the game handed with an ad, for the ad's
 * format and mediation ad unit.
 */
object AdObjectProvider {
    @JvmStatic
    fun getObject(adNetworkParams: AdHolder): Any? = getObject(adNetworkParams.bidding, adNetworkParams.mediatorExtraData)

    /** getObject, as the bidder factory calls it. */
    fun resolve(adNetworkParams: AdHolder): Any? = getObject(adNetworkParams)

    @JvmStatic
    fun getAdObject(adNetworkParams: AdHolder): Any? = getObject(adNetworkParams)

    @JvmStatic
    fun getObject(bidding: InAppBidding?, mediatorData: AdContainer?): Any? =
        mediatorData?.let { bidding?.getPrebidObject(it.adFormat, it.placementId) }
}

/** The name the bidder factory gives it. */
typealias PrebidAdResolver = AdObjectProvider
