package p.haeg.adnetwork

/**
 * Builds the network handler of an ad that an in-app bidder won, from the ad's holder; null when there is no
 * handler for it.
 */
fun interface BidderFactory {
    fun createAdapter(adNetworkParams: AdHolder): AdInstance?
}
