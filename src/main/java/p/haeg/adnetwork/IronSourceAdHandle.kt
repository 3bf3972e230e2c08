package p.haeg.adnetwork

import java.lang.ref.WeakReference

/**
 * Stands for an IronSource interstitial before its handler: the unit's config, and the original ad
 * held weakly. The ad is a bidding one when it came with in-app bidding data.
 */
class IronSourceAdHandle(val config: IronSourceInterstitialConfig, private val holder: AdHolder) {
    var reference: WeakReference<Any?>? = null

    val isBidding: Boolean
        get() = holder.isBidding
}
