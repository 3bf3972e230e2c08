package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Reads what InMobi's ad server said of a loaded ad: the JSON held in the field that the config's
 * "data" entry names (searched within its depth), with the ad's placement id and creative id.
 */
class InMobiAdHelper(
    private val config: AdWebViewConfigHolder?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: ReflectionId,
) : AdAdapter<Any> {
    private var json: JSONObject? = null

    override fun getData(): JSONObject? = json

    /** Read once per ad: a JSON already read is kept until reset. */
    override fun setAdReference(ref: WeakReference<Any>) {
        if (json != null) return
        val details = config?.dataConfig ?: return
        json = AdJsonBuilder.extractJson(refId, ref.get(), details.key, null, details.getActualMd(mediationSdk, adFormat))
    }

    fun setAdRef(ref: WeakReference<Any>) = setAdReference(ref)

    fun getJson(): String? = json?.toString()

    /** The placement the ad was served for. */
    fun getId(): String? = json?.optString("placementId")?.takeIf { it.isNotEmpty() }

    /** The creative's id. */
    fun getSecondaryId(): String? = json?.optString("creativeId")?.takeIf { it.isNotEmpty() }

    fun reset() {
        json = null
    }

    override fun release() = reset()

    // The names the banner's data holder reads them by.
    fun attachAd(ref: WeakReference<Any>) = setAdReference(ref)

    fun extractPlacementId(): String? = getId()

    fun extractCreativeId(): String? = getSecondaryId()

    fun extractAdContent(): String? = getJson()

    fun clear() = reset()
}
