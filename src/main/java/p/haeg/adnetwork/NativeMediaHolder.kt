package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads what a Google native ad keeps of the response it was served from: the JSON of its assets, click and video
 * URLs, found within the depth that the network's native config gives ("raw": field name, keys, md), and the
 * creative id under the config's key in it (GAM: the field its "cid" names).
 */
class NativeMediaHolder(
    private val adSdk: AdSdk,
    private val adFormat: AdFormat,
    private val ids: AdmobGamNativeAdReflectionIds,
) : AdAdapter<Any> {
    private var adRef: WeakReference<Any>? = null
    private var json: JSONObject? = null

    private val config: RawCorePrebidConfig?
        get() = AdSdkRegistry.getInstance().getAdapter(adSdk, adFormat) as? RawCorePrebidConfig

    override fun getData(): Any? = json

    /** Reads the ad once; a later call reads again only after release. */
    override fun setAdReference(ref: WeakReference<Any>) {
        adRef = ref
        if (json != null) return
        val ad = ref.get() ?: return
        val details = config?.rawConfig ?: return
        json = AdJsonBuilder.extractJson(ids.jsonReflectionId, ad, details.me, details.keys, details.getActualMd(adSdk, adFormat))
    }

    fun getTrackingId(ad: Any?): String {
        val config = config
        return (config as? GamConfigHolder)?.getRawMatch(ad ?: adRef?.get(), adSdk, adFormat)
            ?: config?.rawConfig?.key?.takeIf { it.isNotEmpty() }?.let { json?.optString(it) }
            ?: ""
    }

    /** Whether the response holds a video: a "video" entry in its JSON. */
    fun hasVideo(): Boolean = json?.has("video") == true

    /** Drops what was read; the next setAdReference reads the ad again. */
    override fun release() {
        json = null
    }

    /** Drops what was read and the ad. */
    fun reset() {
        release()
        adRef?.clear()
        adRef = null
    }
}
