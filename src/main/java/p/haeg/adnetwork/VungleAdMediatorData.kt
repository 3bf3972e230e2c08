/*
 * Pulls creative details out of a Vungle ad object handed in as a weak reference and exposes them
 * as HTML or as a JSON data object, along with the creative id, ad unit id and whether the ad is a
 * video. setAdReference leads to loadAd, which reads the creative id from the BaseAd, looks up the
 * AdInternal object and takes its AdPayload. A video URL in the template replacements makes the ad
 * a video and sends it to buildAdJson; otherwise native formats go to buildNativeJson and every
 * other format to loadHtml. Results live in private fields read back by the getters, and clear,
 * also reached through release, empties only html and data.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.AdInternal
import com.vungle.ads.internal.model.AdPayload
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * adFormat decides both the non-video branch in loadAd and the data source reported by
 * getUiAdType.
 */
class VungleAdMediatorData(private val adFormat: AdFormat) : AdBaseAdapter<Any>() {

    private var data: JSONObject? = null
    private var html: String? = null
    private var adUnitId: String? = null
    /**
     * An empty value means no creative has been read yet; loadAd only does work while this stays
     * blank, so once a non-blank id is stored, later references are ignored.
     */
    private var creativeId: String = ""
    /**
     * Stays UNKNOWN until loadAd classifies the ad as NORMAL or VIDEO.
     */
    private var adType = AdContentType.UNKNOWN

    override fun prepare() {}

    override fun load() = prepare()

    override fun getAdapterName(): String = "VungleAdMediatorData"

    override fun setAdReference(ref: WeakReference<Any>) = loadAd(ref)

    override fun release() = clear()

    override fun getContentType(): AdContentType = adType

    override fun getDataType(): AdDataSource? = getUiAdType()

    fun loadHtml(ad: AdPayload?) {
        ad ?: return
        // The flag must be exactly "true" to use the compressed EC_HTML; otherwise ADM_HTML is
        // decoded only if it is non-blank, so html keeps any earlier value when neither source
        // applies.
        if (ad.getMRAIDArgsInMap()["EC_HTML_COMPRESS"].equals("true")) {
            html = CommonUtils.decompressHtml(ad.getMRAIDArgsInMap()["EC_HTML"])
        } else {
            ad.getMRAIDArgsInMap()["ADM_HTML"].takeIf { !it.isNullOrBlank() }
                ?.apply { html = CommonUtils.decodeHtml(this) }
        }
    }

    fun buildAdJson(ad: AdPayload?, videoUrl: String?) {
        ad ?: return
        // Without an ad unit, data is left as it was.
        val adUnit = ad.adUnit() ?: return
        // CTA url, then deeplink, then a store url built from the app store id
        val landingPage = (adUnit.templateSettings?.normalReplacements?.get(
            "CTA_BUTTON_URL"
        )?.takeIf { it.isNotBlank() } ?: adUnit.deeplinkUrl)?.takeIf { it.isNotBlank() }
            ?: AdUtils.buildPlayStoreUrl(
                adUnit.templateSettings?.normalReplacements?.get("APP_STORE_ID")
            )
        // Prefers the APP_ICON URL and falls back to EC_IMAGE.
        val iconUrl = adUnit.templateSettings?.cacheableReplacements?.let {
            it["APP_ICON"]?.url ?: it["EC_IMAGE"]?.url
        }
        val trackers = JSONArray().apply {
            // Every tracking event's URL list is merged into one flat array, so the event names
            // are lost; a null tpat gives an empty array.
            adUnit.tpat?.values?.flatten()?.forEach { put(it) }
        }
        val description = adUnit.templateSettings?.normalReplacements?.get(("APP_LONG_DESCRIPTION"))

        // org.json drops a key whose put value is null, so fields that were not found are absent
        // rather than null.
        data = JSONObject().apply {
            put("landingPage", landingPage)
            put("videoUrl", videoUrl)
            put("iconUrl", iconUrl)
            put("description", description)
            put("trackers", trackers)
        }
    }

    /**
     * Writes data only when adNative is a NativeAd; unlike buildAdJson, the landing page has no
     * store-URL fallback, and image_link is added only when an icon URL exists.
     */
    fun buildNativeJson(adNative: Any?, ad: AdPayload?) {
        val adUnit = ad?.adUnit()
        val iconUrl = adUnit?.templateSettings?.cacheableReplacements?.get("APP_ICON")?.url
        (adNative as? NativeAd)?.also {
            val landingPage =
                adUnit?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")?.takeIf { url -> !url.isBlank() }
                    ?: adUnit?.deeplinkUrl

            data = JSONObject().apply {
                put("landingPage", landingPage)
                put("description", it.getAdBodyText())
                put("title", it.getAdTitle())
                iconUrl?.also { put("image_link", iconUrl) }
            }
        }
    }

    override fun loadAd(adView: WeakReference<Any>) {
        if (creativeId.isBlank() && CommonUtils.isClassAvailable("com.vungle.ads.BaseAd") && adView.get() != null) {
            try {
                val ad = adView.get() as? BaseAd

                creativeId = ad?.creativeId ?: ""

                val internalAd = if (CommonUtils.isClassAvailable("com.vungle.ads.internal.AdInternal")) {
                    // This lookup runs only when the AdInternal class is present; without it,
                    // advertisement is null, so loadHtml returns at once.
                    ObjectCasts.find(ReflectionId.VUNGLE_INTERNAL_AD_OBJECT, AdInternal::class.java, ad, 1)
                } else {
                    null
                }

                val advertisement = internalAd?.advertisement

                adUnitId = advertisement?.adUnit()?.id

                var videoUrl: String? = advertisement?.adUnit()?.templateSettings?.normalReplacements?.get(
                    "ORIGINAL_VIDEO_URL"
                )

                // An empty ORIGINAL_VIDEO_URL falls back to MAIN_STREAM; for example,
                // ORIGINAL_VIDEO_URL "" with a non-blank MAIN_STREAM still yields VIDEO, and both
                // missing yields NORMAL.
                if (videoUrl.isNullOrBlank()) {
                    videoUrl = advertisement?.adUnit()?.templateSettings?.normalReplacements?.get(
                        "MAIN_STREAM"
                    )
                }

                adType = if (videoUrl.isNullOrBlank()) {
                    AdContentType.NORMAL
                } else {
                    AdContentType.VIDEO
                }

                // Video ads return here, so they never get html or native JSON.
                if (adType == AdContentType.VIDEO) {
                    buildAdJson(advertisement, videoUrl)
                    return
                }

                when (adFormat) {
                    AdFormat.NATIVE -> buildNativeJson(adView.get(), advertisement)
                    else -> loadHtml(advertisement)
                }

            } catch (e: Exception) {
                // Fields already set before the failure, such as creativeId, are kept.
                Logger.logException(e)
            }
        }
    }

    override fun getAdType(): AdContentType {
        return adType
    }

    override fun getUiAdType(): AdDataSource? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> AdDataSource.INTERSTITIAL_AD_JSON
            AdFormat.NATIVE -> AdDataSource.NATIVE_AD
            AdFormat.REWARDED -> AdDataSource.REWARDED_AD_JSON
            else -> null
        }
    }

    override fun getHtml(): String? {
        return html
    }

    /**
     * creativeId, adUnitId and adType survive, so loadAd stays gated after a clear.
     */
    override fun clear() {
        html = null
        data = null
    }

    override fun getData(): JSONObject? {
        return data
    }

    fun getCreativeId(): String {
        return creativeId
    }

    fun getAdUnitId(): String? {
        return adUnitId
    }

    /** The video's URL, which a video ad's data holds. */
    fun getVideoUrl(): String? = data?.optString("videoUrl")?.takeIf { it.isNotEmpty() }

    fun isVideo(): Boolean {
        return adType == AdContentType.VIDEO
    }
}
