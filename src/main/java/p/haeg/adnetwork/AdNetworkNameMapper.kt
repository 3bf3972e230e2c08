package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk

/** The ad SDK of a network as a mediator names it ("ironSource", "AdMob"); NONE when no SDK has that name. */
object AdNetworkNameMapper {
    @JvmStatic
    fun toAdSdk(networkName: String?): AdSdk = AdSdk.values().firstOrNull {
        it.name.equals(networkName, ignoreCase = true) || it.displayName.equals(networkName, ignoreCase = true)
    } ?: AdSdk.NONE
}
