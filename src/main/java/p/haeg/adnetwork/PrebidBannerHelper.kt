package p.haeg.adnetwork

import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

/** Reads a Prebid banner's ad server event handler. */
object PrebidBannerHelper {
    /** The ad server's ad unit that the handler asks (GAM's, for GAM's event handler), or null. */
    @JvmStatic
    fun getId(eventHandler: BannerEventHandler): String? =
        ActivityProvider.getFieldValue(eventHandler, "gamAdUnitId", String::class.java)
}
