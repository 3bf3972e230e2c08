package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Bids that GAM itself renders: Prebid's bid shown through GAM's line item (Prebid's cache id in the
 * targeting of GAM's response), or Nimbus's bid (Nimbus's auction id in that targeting).
 */
class GamBidderFactory(private val adHolder: AdHolder) : AdResultConverter {
    override fun convert(input: AdAdapter<*>?): BidderFactory? {
        val targeting = PrebidBidderFactory.gamTargeting(input) ?: return null
        val cacheId = targeting.optString(PrebidBidderFactory.PREBID_CACHE_ID)
        if (cacheId.isNotEmpty() && AdObjectProvider.getObject(adHolder) != null) {
            return GamPrebidBidderFactory(cacheId)
        }
        val nimbusBid = NimbusResponseProvider.getNimbusResponse(adHolder)?.bid ?: return null
        return if (nimbusBid.auctionId == targeting.optString(NIMBUS_AUCTION_ID)) InAppBiddingAdNetworkFactory() else null
    }

    companion object {
        const val NIMBUS_AUCTION_ID = "na_id"

        /** The handler of a Prebid bid that GAM rendered, by the ad's format. */
        @JvmStatic
        fun createPrebidAdapter(adNetworkParams: AdHolder): AdInstance? = when (adNetworkParams.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> PrebidGamBannerAdapter(adNetworkParams)
            AdFormat.INTERSTITIAL -> PrebidInterstitialAdNetwork(adNetworkParams)
            AdFormat.REWARDED -> PrebidRewardedGamVastAdapter(adNetworkParams)
            else -> null
        }
    }
}
