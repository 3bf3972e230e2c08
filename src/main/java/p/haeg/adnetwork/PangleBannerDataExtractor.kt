/*
 * Keeps the JSON that setAdReference pulls from the ad object and serves it to the getters until
 * load or release clears it. Before any extraction, and after clearing, getData and getPlacementId
 * return null.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.json.JSONObject

/** Reads a Pangle banner's JSON (where the config's data details say) and its creative id from it. */
class PangleBannerDataExtractor(private val config: PangleBannerConfig) : AdBaseAdapter<Any>() {
    private var json: JSONObject? = null

    override fun setAdReference(ref: WeakReference<Any>) {
        val details = config.getDataDetails()
        json = AdJsonBuilder.extractJson(ReflectionId.UNCACHEABLE, ref.get(), details.me, details.keys, details.md)
    }

    override fun getData(): Any? = json

    /**
     * Returns an empty string both when no JSON is held and when the JSON lacks the creative-id
     * key, because optString yields an empty string for a missing key.
     */
    override fun getAdapterName(): String = json?.optString(config.getCreativeIdDetails().key).orEmpty()

    override fun getPlacementId(): String? = json?.toString()

    override fun getDataType(): AdDataSource = AdDataSource.NATIVE_BANNER_AD

    override fun load() {
        json = null
    }

    override fun release() {
        json = null
    }
}
