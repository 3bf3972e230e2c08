/*
 * Reads a Chartboost banner's creative id and ad data out of the mediated ad by reflection.
 * setAdReference finds the Chartboost Ad and loads its tagged data. It parses crid from that data,
 * falling back to a JSON extraction, and then decodes the adm markup from the parent map into
 * adData. getData returns adData, and release clears both fields.
 */
package p.haeg.adnetwork

import com.chartboost.sdk.ads.Ad
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class ChartboostBannerReader(
    private val config: AdConfig,
) : AdAdapter<Any> {
    var adData: String? = null
    var creativeId = ""
    override fun getData(): String? = adData

    override fun setAdReference(adView: WeakReference<Any>) {

        // Reads the adm entry of the parent map and hands it to the decoder with the encoding
        // entry, or "" when that entry is absent. A non-String adm throws and is reported, leaving
        // adData as it was.
        fun decodeAdm(adm: AdTagResult<String>?) {
            val map = adm?.parent() as? Map<*, *> ?: return
            try {
                val mData = map["{% adm %}"] as String
                map["{% encoding %}"]?.let {
                    adData = Base64Decoder.decodeIfEncoded(it as? String, mData)
                } ?: run {
                    adData = Base64Decoder.decodeIfEncoded("", mData)
                }
            } catch (e: Exception) {
                e.reportException()
            }
        }

        // Returns null when the data is plain JSON, otherwise the raw data itself
        fun parseCreativeId(rdObj: Any?): String? {
            return when {
                rdObj !is String -> null
                else -> {
                    try {
                        // optString gives "" when crid is missing, so creativeId stays blank and
                        // the fallback below runs.
                        creativeId = JSONObject(rdObj).optString("crid")
                        null
                    } catch (e: JSONException) {
                        // For non-JSON data, the last group of the config regex's first match is
                        // wrapped in braces and parsed: a group holding "crid":"7" gives
                        // {"crid":"7"} and creativeId 7.
                        rdObj
                            .let {
                                (
                                    config.creativeId.reg
                                        .toRegex()
                                        .findAll(it)
                                ).firstOrNull()
                                    ?.groups
                                    ?.let { groups -> groups.lastOrNull() }
                                    ?.value
                            }?.run {
                                try {
                                    creativeId = JSONObject("{$this}").optString("crid")
                                } catch (e1: JSONException) {
                                    e1.reportException()
                                }
                            }
                        rdObj
                    }
                }
            }
        }

        // Skipped once a creative id is set, so a reader reused without release keeps its first
        // values.
        if (creativeId.isBlank()) {
            if (ClassChecker.isClassAvailable("com.chartboost.sdk.ads.Ad")) {
                val ad = ReflectionHelper.findInstance(
                    AdDataKey.CHARTBOOST_BANNER_DATA_OBJ, Ad::class.java, adView.get(), config.dataObj.md
                )
                if (ad != null) {
                    val details = config.creativeId
                    val gn1 = AdTagLoader.load(
                        AdDataKey.CHARTBOOST_BANNER_DATA, ad,
                        details.key, details.md
                    )
                    if (gn1 != null) {
                        adData = parseCreativeId(gn1.data())
                        if (creativeId.isBlank()) {
                            creativeId = extractCreativeId(ad).orEmpty()
                        }
                        // adData set just above is the raw data when that was not JSON. decodeAdm
                        // then replaces it only when the parent is a map.
                        decodeAdm(
                            AdTagLoader.load(
                                AdDataKey.CHARTBOOST_BANNER_DATA_PARENT, ad,
                                details.rawCidRawData ?: "post_video",
                                details.md
                            )
                        )
                    }
                }
            }
        }
    }

    override fun release() {
        adData = null
        creativeId = ""
    }

    /**
     * Gives the field named by creativeIdJson.value of the extracted JSON. It gives null when that
     * config is absent or extraction fails.
     */
    private fun extractCreativeId(ad: Ad): String? {
        return try {
            config.creativeIdJson?.let {
                AdJsonBuilder.extractJson(
                    AdDataKey.CHARTBOOST_BANNER_CRID,
                    ad,
                    it.me,
                    it.keys,
                    it.md
                )?.optString(it.value)
            }
        } catch (e: Exception) {
            e.reportException()
            null
        }
    }
}
