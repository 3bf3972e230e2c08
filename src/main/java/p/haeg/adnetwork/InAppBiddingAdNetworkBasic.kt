/*
 * Wraps an ad that GAM rendered for a Nimbus bid: features are set up for Nimbus with the
 * mediator's format, SDK and placement, and init binds the ad as a NimbusBid container. That
 * container reads the creative id and markup from the holder's loader.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk

/**
 * Watches an ad that GAM rendered for a Nimbus bid whose markup is MRAID (HTML): the holder's NimbusBidHandler
 * gives the bid's markup and creative id to check, beside the WebView that shows it.
 */
open class InAppBiddingAdNetworkBasic internal constructor(
    adNetworkParams: AdHolder,
    enricher: DataEnricherContract?,
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.NIMBUS,
            emptyList(),
            adNetworkParams.mediatorExtraData.adFormat,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            null
        )
    ),
    false
) {
    /**
     * This constructor passes an HtmlDataEnricher; InAppBiddingAdNetworkAdvanced passes null
     * instead.
     */
    constructor(adNetworkParams: AdHolder) : this(adNetworkParams, HtmlDataEnricher())

    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, enricher)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        // A loader that is not a NimbusBidHandler gives a null bid, so the ids and content are
        // null and the type is UNKNOWN.
        adObject = NimbusBid(getParams().loader as? NimbusBidHandler, ad, getEventListener())
    }

    private class NimbusBid(
        private val bid: NimbusBidHandler?,
        private val mediatorData: AdContainer,
        eventBus: EventBus,
    ) : BaseAdContainer(null, eventBus) {
        override fun getSdk(): AdSdk = AdSdk.NIMBUS

        override fun getMediationSdk(): AdSdk = mediatorData.adSdkOrigin

        override fun getAdUnitId(): String = mediatorData.placementId

        override fun getTrackingId(webView: Any?): String? = bid?.creativeId

        override fun getCreativeId(): String? = bid?.creativeId

        /**
         * VAST markup wins; MRAID markup is used only when VAST is null.
         */
        override fun getAdContent(): String? = bid?.vastMarkup ?: bid?.mraidMarkup

        override val adType: AdContentType
            get() = bid?.adType ?: AdContentType.UNKNOWN

        override val adContainer: ViewGroup?
            get() = mediatorData.referent as? ViewGroup

        override fun getDataExtractor(): AdAdapter<*>? = bid
    }
}
