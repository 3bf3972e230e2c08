package p.haeg.adnetwork

/**
 * The network of a native ad that Google's SDK served itself: it has no loader of its own, so the native wrapper reads
 * the ad with Google's parser and adapter, and the ad object stays the one the wrapper was handed.
 */
class NativeAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): AdInstance? = null

    override fun createParams(): AdLoader? = null

    override fun createAdObject(): Any? = null
}
