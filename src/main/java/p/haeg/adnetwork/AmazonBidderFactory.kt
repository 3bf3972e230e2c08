package p.haeg.adnetwork

/**
 * A GAM banner is Amazon's when the game handed Amazon's bid with it and GAM's response carries every custom
 * parameter of that bid among the request's targeting.
 */
class AmazonBidderFactory(private val adHolder: AdHolder) : AdResultConverter {
    override fun convert(input: AdAdapter<*>?): BidderFactory? {
        val response = AmazonBidResolver.fetchAmazonResponseForParams(adHolder) ?: return null
        val targeting = PrebidBidderFactory.gamTargeting(input) ?: return null
        val params = response.defaultDisplayAdsRequestCustomParams
        val won = params.isNotEmpty() && params.all { (key, values) -> targeting.optString(key) == values.firstOrNull() }
        return if (won) BidderFactory { AmazonBannerAdapter(it) } else null
    }
}
