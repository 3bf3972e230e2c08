/*
 * Looks up an Amazon `DTBAdResponse` held by an in-app bidding handler, keyed by ad format and
 * mediation ad unit ID. The three entry points narrow down step by step: params to bidding handler
 * plus mediator data, then mediator data to format plus placement ID, then the actual lookup. Each
 * step returns null when its input is null, when the Amazon class cannot be found, or when the
 * stored object is not a `DTBAdResponse`.
 */
package p.haeg.adnetwork

import com.amazon.device.ads.DTBAdResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * AmazonBidResolver centralizes retrieval of Amazon bid responses.
 */
object AmazonBidResolver {

    fun fetchAmazonResponse(bidsHandler: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String): DTBAdResponse? {
        // This check runs first, so the cast to `DTBAdResponse` is reached only when that class
        // can be loaded.
        if (!ClassAvailability.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) return null
        return bidsHandler?.getAmazonObject(adFormat, mediationAdUnitId) as? DTBAdResponse
    }

    fun fetchAmazonResponseForMediator(
        bidsHandler: InAppBidding?,
        mediatorData: AdContainer?,
    ): DTBAdResponse? {
        // The mediator's placement ID is passed as the mediation ad unit ID.
        return mediatorData?.let { mediatorExtraData ->
            fetchAmazonResponse(bidsHandler, mediatorExtraData.getAdFormat(), mediatorExtraData.getPlacementId())
        }
    }

    /**
     * Fetches an Amazon bid response from the ad network params.
     */
    fun fetchAmazonResponseForParams(params: AdHolder?): DTBAdResponse? {
        return params?.let { params ->
            fetchAmazonResponseForMediator(
                bidsHandler = params.bidding,
                mediatorData = params.getMediatorData()
            )
        }
    }
}
