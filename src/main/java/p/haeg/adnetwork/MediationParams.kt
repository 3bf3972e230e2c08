package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * What the publisher hands the SDK for one ad: the mediator, the format, the ad object (an ad view
 * or the SDK's holder of a fullscreen ad), the publisher's listener and the publisher's own
 * network callback, which the wrapper stands in for.
 */
class MediationParams @JvmOverloads constructor(
    var adSdk: AdSdk,
    var adFormat: AdFormat,
    val adView: Any?,
    val ahListener: AHListener?,
    var callback: Any? = null,
    val inAppBidding: InAppBidding? = null,
) {
    var adType: AdHandlerType? = null

    /** The ad unit a native ad was loaded for: a native ad comes to the SDK loaded, with no load callback. */
    var adSlotId: String? = null

    /** The publisher's own network callback, under the names the network wrappers read it by. */
    val listener: Any?
        get() = callback
    val publisherListener: Any?
        get() = callback
}
