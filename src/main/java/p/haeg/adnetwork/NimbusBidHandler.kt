/*
 * Fetches the Nimbus bid response for the ad in the given holder and classifies its markup as VAST
 * or MRAID, keeping the markup, creative id and content type for callers to read. loadBid fetches
 * and classifies only while the markup type is still UNKNOWN. fetchBidMarkup sets creativeId and
 * adType as side effects before it returns the markup. setMarkup then overrides adType to MRAID
 * for markup that is not XML.
 */
package p.haeg.adnetwork

import com.adsbynimbus.openrtb.response.BidResponse
import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class NimbusBidHandler(private val adNetworkParams: AdHolder) : AdAdapter<InAppBidding> {

    var creativeId = ""
        private set

    var mraidMarkup: String? = null
        private set
    var vastMarkup: String? = null
        private set
    var adType = AdContentType.UNKNOWN
        private set
    private var markupType = DataType.UNKNOWN

    override fun getData(): Void? = null

    val isVast: Boolean
        get() = markupType == DataType.VAST

    /** setAdReference and isVast, as the in-app bidding factory calls them. */
    fun setBiddingReference(inAppBiddingWeakRef: WeakReference<InAppBidding>) = setAdReference(inAppBiddingWeakRef)

    fun isAdvanced(): Boolean = isVast

    override fun setAdReference(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // A null markup leaves the type UNKNOWN, so the next loadBid call fetches again; a
        // classified bid is never refetched.
        if (markupType == DataType.UNKNOWN) {
            setMarkup(fetchBidMarkup())
        }
    }

    /** What was read of the bid stays: it tells the creative, not the ad object. */
    override fun release() {}

    fun setMarkup(markup: String?) {
        if (markup != null) {
            try {
                // XML markup is a VAST document, anything else is treated as MRAID
                if (markup.startsWith("<?xml")) {
                    markupType = DataType.VAST
                    vastMarkup = markup
                } else {
                    markupType = DataType.MRAID
                    mraidMarkup = markup
                    adType = AdContentType.MRAID
                }
            } catch (e: Exception) {
            }
        }
    }

    fun fetchBidMarkup(): String? {
        val nimbusResponse: NimbusResponse? = NimbusResponseProvider.getNimbusResponse(adNetworkParams)
        if (nimbusResponse != null) {
            val bid: BidResponse? = nimbusResponse.bid
            if (bid != null) {
                var crid: String? = bid.crid
                if (crid != null) {
                    // Drops only what precedes the tag and keeps the tag itself, e.g. "x<crid>7"
                    // becomes "<crid>7"; a crid without the tag is stored whole.
                    val startIndex: Int = crid.indexOf("<crid>")
                    if (startIndex >= 0) {
                        crid = crid.substring(startIndex, crid.length)
                    }
                    creativeId = crid
                }
                // Any bid type other than "video" counts as NORMAL; a null bid leaves adType and
                // creativeId unchanged.
                adType = if (bid.type == "video") AdContentType.VIDEO else AdContentType.NORMAL
                return bid.markup
            }
        }

        return null
    }
}
