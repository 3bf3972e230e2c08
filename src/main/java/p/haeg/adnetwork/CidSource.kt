/*
 * Extracts a creative id from an AdColony ad view. AdJsonBuilder reads the view into JSON through
 * the configured reflection id and details. The id is then taken from
 * info.metadata.raw_ad_creative_id. Until an extraction succeeds, getCreativeId returns an empty
 * string. clear and reset do nothing, so a found id survives them.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class CidSource(
    private val adFormat: AdFormat,
    private val config: AdColonyAdConfig,
    private val cidReflectionId: ReflectionId
) : AdBaseAdapter<Any>() {
    private var creativeId: String? = null

    override fun release() = Unit

    override fun setAdReference(adView: WeakReference<Any>) {
        val detail = config.details
        // The view may already be collected, in which case get() passes null to the builder. The
        // metadata details are resolved for ADCOLONY and the ad format given at construction.
        val data = AdJsonBuilder.build(cidReflectionId, adView.get(), detail.me, detail.keys, detail.getActualMd(AdSdk.ADCOLONY, adFormat))
        if (data != null) {
            val info = data.optJSONObject("info")
            if (info != null) {
                val metaData = info.optJSONObject("metadata")
                if (metaData != null) {
                    // optString returns an empty string for a missing key, so metadata without the
                    // id still overwrites an earlier value.
                    creativeId = metaData.optString("raw_ad_creative_id")
                }
            }
        }
    }

    override fun getContentType() = AdContentType.UNKNOWN

    override fun getAdapterName() = creativeId ?: ""

    override fun getData(): Void? = null

    override fun load() = Unit

    fun getNullAdObject(): Void? = null
}
