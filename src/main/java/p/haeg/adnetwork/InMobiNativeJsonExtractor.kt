package p.haeg.adnetwork

import com.inmobi.ads.InMobiNative
import org.json.JSONObject

/** An InMobi native ad's assets as JSON: title, description, call to action, icon and landing page. */
class InMobiNativeJsonExtractor : JsonAdExtractor {
    override fun toJson(ad: Any): JSONObject? {
        // The class check comes first, so InMobiNative is never touched when the InMobi SDK is absent.
        if (!ClassChecker.isAvailable("com.inmobi.ads.InMobiNative") || ad !is InMobiNative) return null
        return JSONObject().apply {
            put("title", ad.adTitle)
            put("description", ad.adDescription)
            put("cta", ad.adCtaText)
            put("icon", ad.adIconUrl)
            put("landing_url", ad.adLandingPageUrl)
        }
    }

    override fun extractJson(ad: Any, adapter: AdAdapter<*>?): JSONObject? = adapter?.getData() as? JSONObject
}
