package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * What the SDK knows of a banner that an Amazon APS bid won: the bid that the game handed with it (its id tells the
 * creative) and the banner view that renders the creative.
 */
class AmazonBidderHandler(
    private val bidding: InAppBidding,
    adConfig: AmazonBannerConfig,
    private val mediatorExtraData: AdContainer?,
    eventBus: EventBus,
) : BaseAdContainer(null, eventBus) {

    override fun getSdk(): AdSdk = AdSdk.AMAZON

    override fun getMediationSdk(): AdSdk = mediatorExtraData?.adSdkOrigin ?: AdSdk.NONE

    override fun getAdUnitId(): String = mediatorExtraData?.placementId.orEmpty()

    override fun getTrackingId(webView: Any?): String? =
        AmazonBidResolver.fetchAmazonResponseForMediator(bidding, mediatorExtraData)?.bidId

    override val adContainer: ViewGroup?
        get() = mediatorExtraData?.referent as? ViewGroup
}
