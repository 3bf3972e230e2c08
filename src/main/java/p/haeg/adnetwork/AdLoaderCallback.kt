package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

/** Reads a Bigo native ad's assets as JSON, and the JSON its extractor read. */
class AdLoaderCallback : JsonAdExtractor {
    @Throws(JSONException::class)
    override fun toJson(ad: Any): JSONObject? = AdLoaderListener.toJson(ad)

    override fun extractJson(ad: Any, adapter: AdAdapter<*>?): JSONObject? = adapter?.data as? JSONObject
}

/** Reads a loaded Bigo native ad: its creative id and its assets. */
class AdLoaderListener : AdBaseAdapter<Any>() {
    private var json: JSONObject? = null
    private var creativeId = ""

    override fun setAdReference(ref: WeakReference<Any>) {
        val ad = ref.get() ?: return
        json = toJson(ad)
        if (ClassChecker.isAvailable("sg.bigo.ads.api.NativeAd")) {
            creativeId = (ad as? NativeAd)?.creativeId.orEmpty()
        }
    }

    override fun getData(): Any? = json

    override fun getAdapterName(): String = creativeId

    override fun getPlacementId(): String? = json?.toString()

    override fun getDataType(): AdDataSource = AdDataSource.NATIVE_AD

    override fun load() {
        json = null
    }

    override fun release() {
        json = null
    }

    companion object {
        /** The ad's title, description and call to action; null for an ad that is not a Bigo native ad. */
        fun toJson(ad: Any): JSONObject? {
            if (!ClassChecker.isAvailable("sg.bigo.ads.api.NativeAd") || ad !is NativeAd) return null
            return JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
            }
        }
    }
}
