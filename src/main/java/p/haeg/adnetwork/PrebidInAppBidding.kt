/*
 * Exposes one stored bid object as the Prebid bid for every ad format and mediation ad unit id;
 * the other two lookups always return null.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(val bidObject: Any?) : InAppBidding {
    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any? {
        return bidObject
    }

    override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }

    override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }
}
