package p.haeg.adnetwork

/**
 * Watches an ad that GAM rendered for a Nimbus bid whose markup is VAST: the video's XML is checked as it is,
 * with no HTML rewriting.
 */
class InAppBiddingAdNetworkAdvanced(adNetworkParams: AdHolder) : InAppBiddingAdNetworkBasic(adNetworkParams, null)
