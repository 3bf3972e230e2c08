package p.haeg.adnetwork

import android.webkit.URLUtil
import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class PangleAdDataParser(
    private val pangleConfig: AdNetworkConfig,
    private val dataRefId: ReflectionId,
    private val alternativeDataRefId: ReflectionId,
    private val adFormat: AdFormat,
) : AdBaseAdapter<Any>() {
    @get:JvmName("getJson")
    var data: JSONObject? = null
    var creativeId: String = ""
    var mediaType: AdContentType = AdContentType.NORMAL

    /**
     * Starts as plain ad JSON; applyImageMode or loadAdData may switch it later.
     */
    var adJsonType: AdDataSource =
        if (adFormat == AdFormat.INTERSTITIAL) AdDataSource.INTERSTITIAL_AD_JSON else AdDataSource.REWARDED_AD_JSON

    override fun load() {}

    override fun setAdReference(adView: WeakReference<Any>) {
        val adObject = adView.get() ?: return

        // Extraction runs only while the creative id or the data is still missing. Once both are
        // known, later calls do nothing.
        if (creativeId.isBlank() || data == null) {
            if (adObject is WebView) return
            val jsonResult = getTagResult(
                refId = dataRefId,
                adObject = adObject,
                reg = pangleConfig.data.key,
                dataDepth = pangleConfig.data.md
            )
            (jsonResult?.value as? String)?.apply {
                parseAdJson(this)
            }
            // The fallback runs only when the first path found nothing or its JSON failed to
            // parse.
            if (data == null) {
                loadAdData(adObject)
            }
        }
    }

    fun parseAdJson(adjson: String) {
        // Malformed JSON is ignored, and data keeps its previous value.
        try {
            data = JSONObject(adjson)
            data?.optJSONArray(pangleConfig.data.key)?.optJSONObject(0)?.let {
                applyImageMode(it)
                fixTargetUrl(it)
                // optString returns "" for a missing key, so the configured key is used only when
                // session_params is absent.
                val creativeId = it.optJSONObject("session_params")?.optString("parent_aid")
                    ?: it.optString(pangleConfig.creativeId.key)
                this.creativeId = creativeId ?: ""
            }
        } catch (ex: JSONException) {
        }
    }

    // Falls back to the app's download URL when the ad has no target URL
    fun fixTargetUrl(targetJsonObject: JSONObject) {
        val targetUrl = targetJsonObject.optString("target_url")
        // optString gives "" for a missing key, so a missing and a blank URL both take the
        // fallback.
        if (targetUrl.isNullOrBlank()) {
            targetJsonObject.optJSONObject("app")?.optString("download_url")?.let {
                targetJsonObject.put("target_url", it)
            }
        }
    }

    fun applyImageMode(json: JSONObject) {
        val imageMode = json.optInt("image_mode")
        if (PangleSupport.instance.isSupportedAdType(imageMode)) {
            mediaType = AdContentType.VIDEO
            adJsonType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdDataSource.INTERSTITIAL_VAST
                else -> AdDataSource.REWARDED_AD_VAST
            }
        }
    }

    // Used when the ad JSON could not be read directly: collects the ad data,
    // the creative id and the media URLs from the ad object
    fun loadAdData(obj: Any?) {
        // The source is marked as the secondary format even if no data is found below.
        adJsonType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdDataSource.INTERSTITIAL_AD_JSON_2
            else -> AdDataSource.REWARDED_AD_JSON_2
        }
        val targetResults =
            getStringOrEmpty(obj, pangleConfig.dataTarget.key, pangleConfig.dataTarget.md)
        for (targetResult in targetResults) {
            (targetResult.value as? String)?.let {
                // Strings that are valid URLs are skipped and the rest are parsed as JSON, so the
                // last parsed string wins. A string that is not JSON is skipped too.
                if (!URLUtil.isValidUrl(it)) {
                    try {
                        data = JSONObject(it)
                    } catch (ex: JSONException) {
                    }
                }
            }
        }

        // Without ad data, the creative id and media URLs are not collected.
        val adData = data ?: return
        fixTargetUrl(adData)

        // If domain stays empty, startsWith is true for every URL, so no media URL is recorded.
        var domain = ""

        val creativeIdResult = getTagResult(
            refId = ReflectionId.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
            adObject = obj,
            reg = pangleConfig.creativeId.reg,
            dataDepth = pangleConfig.creativeId.md
        )
        (creativeIdResult?.value as? String)?.apply {
            try {
                JSONObject(this).run {
                    creativeId = getString(pangleConfig.creativeId.reg)
                    data?.put(pangleConfig.creativeId.reg, creativeId)
                    domain = optString(pangleConfig.dataTarget.reg)
                }
            } catch (_: Exception) {
            }
        }

        val vpaidTag = pangleConfig.dataTarget.rawCidRawData ?: ".mp4"
        val mediaUrlsResult = getTagResult(
            refId = alternativeDataRefId,
            adObject = obj,
            reg = vpaidTag,
            dataDepth = pangleConfig.dataTarget.md
        )
        val urls =
            mediaUrlsResult?.rawData.getUrlsOrEmpty(mediaUrlsResultHandler = pangleConfig.dataTarget.ml)
        for (url in urls) {
            val isDomain = url.startsWith(domain)
            val isVpaid = url.contains(vpaidTag)
            // URLs under the creative's domain are skipped. Later matches overwrite earlier ones.
            if (isVpaid && !isDomain) {
                data?.put("video_url", url)
                mediaType = AdContentType.VIDEO
            } else if (!isVpaid && !isDomain) {
                data?.put("image_url", url)
            }
        }
    }

    override fun release() {
        data = null
    }

    override fun getData(): Any? = data

    override fun getAdapterName(): String = creativeId

    override fun getContentType(): AdContentType = mediaType

    override fun getDataType(): AdDataSource = adJsonType

    /** The ad's JSON as text: what the block list is checked against. */
    override fun getPlacementId(): String? = data?.toString()
}

/** The first text within dataDepth levels of adObject that holds reg. */
internal fun getTagResult(refId: ReflectionId, adObject: Any?, reg: String, dataDepth: Int?): AdTagResult<String>? {
    if (adObject == null || reg.isEmpty()) return null
    return ReflectionHelper.search(refId, adObject, dataDepth) { _, value -> (value as? String)?.takeIf { it.contains(reg) } }
        ?.let { AdTagResult(reg, it.value, it.target) }
}

/** Every text within md levels of obj that holds key; none when obj is null or key empty. */
internal fun getStringOrEmpty(obj: Any?, key: String, md: Int?): List<AdTagResult<String>> {
    if (obj == null || key.isEmpty()) return emptyList()
    val found = ArrayList<AdTagResult<String>>()
    ReflectionHelper.search<Unit>(ReflectionId.UNCACHEABLE, obj, md) { _, value ->
        if (value is String && value.contains(key)) found.add(AdTagResult(key, value, null))
        null
    }
    return found
}

/** The URLs in the text, at most mediaUrlsResultHandler of them when that is above 0. */
internal fun String?.getUrlsOrEmpty(mediaUrlsResultHandler: Int): List<String> {
    if (this == null) return emptyList()
    val urls = Regex("https?://[^\\s\"'<>\\\\]+").findAll(this).map { it.value }
    return (if (mediaUrlsResultHandler > 0) urls.take(mediaUrlsResultHandler) else urls).toList()
}

/** The config's details, as the parser reads them. */
private val AdNetworkConfig.data get() = getData()
private val AdNetworkConfig.creativeId get() = getCreativeId()
private val AdNetworkConfig.dataTarget get() = getDataTarget()
