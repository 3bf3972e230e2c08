package p.haeg.adnetwork

import com.applovin.sdk.AppLovinAd
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads a loaded AppLovin ad wherever its mediator keeps it: the ad's JSON (id, zone, size, type and markup), from
 * which the handlers learn the creative and whether it is an MRAID, a VAST or a plain ad.
 */
class AppLovinDisplayHandler : AdAdapter<Any> {
    private var adRef: WeakReference<*>? = null
    private var adJson: JSONObject? = null

    override fun getData(): Any? = adJson

    override fun setAdReference(ref: WeakReference<Any>) = loadFromReference(ref)

    /** Finds the AppLovin ad within the referenced object and reads its JSON. */
    fun loadFromReference(ref: WeakReference<*>) {
        adRef = ref
        val ad = ReflectionHelper.findFieldByType(AppLovinAd::class.java, ref.get(), DEPTH)
            ?: ref.get() as? AppLovinAd
        adJson = AdJsonBuilder.extractJson(ReflectionId.UNCACHEABLE, ad, null, listOf("ad_id"), 0)
    }

    /** Reads the referenced ad again. */
    fun refreshAdapter() {
        adRef?.let { loadFromReference(it) }
    }

    fun getSubId(): String? = adJson?.optString("ad_id")

    fun getPlacement(): String? = adJson?.let { MaxAdUtils.buildZoneKey(it) }

    fun getMarkup(): String? = adJson?.optString("html")?.takeIf { it.isNotEmpty() }

    /** A VAST document is a video ad, a creative that loads mraid.js an MRAID ad, any other markup a plain one. */
    fun getAdType(): AdContentType {
        val markup = getMarkup() ?: return AdContentType.UNKNOWN
        return when {
            markup.contains("<VAST") -> AdContentType.VIDEO
            markup.contains("mraid.js") -> AdContentType.MRAID
            else -> AdContentType.NORMAL
        }
    }

    fun clear() {
        adJson = null
        adRef = null
    }

    override fun release() = clear()

    private companion object {
        const val DEPTH = 5
    }
}
