/*
 * Gets a Nimbus bid response for an ad from the in-app bidding object. The lookup runs from an ad
 * holder, to its container's ad format and ad unit id, to the bidding lookup itself.
 */
package p.haeg.adnetwork

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusResponseProvider {

    fun getNimbusResponse(
        bidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        // Returns null when the Nimbus response class is not available, before anything here is
        // checked against that type.
        val available = ClassAvailability.isAvailable("com.adsbynimbus.request.NimbusResponse")
        if (!available) return null
        val response = bidding?.getNimbusObject(adFormat, mediationAdUnitId)
        // A result of any other type, or a null bidding object, ends in null.
        if (response is NimbusResponse) return response
        return null
    }

    fun getNimbusResponse(bidding: InAppBidding?, adContainer: AdContainer?): NimbusResponse? {
        return adContainer?.let {
            getNimbusResponse(bidding, it.getAdFormat(), it.getAdUnitId())
        }
    }

    fun getNimbusResponse(adHolder: AdHolder?): NimbusResponse? {
        return adHolder?.let { getNimbusResponse(it.bidding, it.mediatorExtraData) }
    }
}
