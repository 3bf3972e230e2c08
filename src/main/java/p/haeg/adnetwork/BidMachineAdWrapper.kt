/*
 * Wraps a BidMachine ad for inspection. setAdReference reads its creative id and format and, for
 * non-banner formats, loads the ad's markup through AdTagLoader. The creative id is then exposed
 * as adapterName and the markup as placementId.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import java.lang.ref.WeakReference

class BidMachineAdWrapper(
    val adFormat: AdFormat,
    val config: BidMachineAdObject
) : AdBaseAdapter<Any>() {
    var markup: String? = null
    var creativeId: String = ""
    private var creativeType: AdContentType = AdContentType.MRAID
    var markupType: DataType = DataType.MRAID

    override fun release() {}

    fun updateCreativeType(ad: BidMachineAd<*, *, *, *, *, *>) {
        // The class check runs before CreativeFormat is touched; creativeType is only ever raised
        // to VIDEO, never reset.
        if (ClassChecker.isAvailable("io.bidmachine.CreativeFormat") &&
            ad.auctionResult?.getCreativeFormat() == CreativeFormat.Video
        ) {
            creativeType = AdContentType.VIDEO
        }
    }

    override fun setAdReference(adView: WeakReference<Any>) {
        // A non-blank creativeId means the ad was already read, so later calls do nothing.
        if (!creativeId.isBlank()) return
        if (!ClassChecker.isAvailable("io.bidmachine.BidMachineAd")) return
        val ad = adView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return
        updateCreativeType(ad)
        // An empty id, for example when auctionResult is null, lets the next call try again.
        creativeId = ad.auctionResult?.creativeId ?: ""
        if (adFormat != AdFormat.BANNER) {
            try {
                val data = AdTagLoader.load(
                    ReflectionId.UNCACHEABLE,
                    ad,
                    config.dataConfig.key,
                    config.dataConfig.md
                )?.getData()
                if (data != null) {
                    // A value that is not text leaves markup null.
                    val tag = data as? String
                    markup = tag
                    // Markup that starts with an XML declaration is marked VAST; otherwise
                    // markupType keeps its earlier value.
                    if (tag != null && tag.startsWith("<?xml")) {
                        markupType = DataType.VAST
                    }
                }
            } catch (ex: Exception) {
                ex.log()
            }
        }
    }

    override fun getContentType(): AdContentType {
        return creativeType
    }

    override fun getAdapterName(): String = creativeId

    override fun getPlacementId(): String? = markup

    override fun load() {
        // Clears only the markup; creativeId stays, so setAdReference will not reload the markup.
        markup = null
    }

    override fun getData(): Void? = null

    val isVast: Boolean
        get() = markupType == DataType.VAST

    /** Whether the ad was read: its creative id is known. */
    fun isReady(): Boolean = creativeId.isNotBlank()
}
