/*
 * Extracts the markup of a loaded Yandex rewarded ad from a string that AdTagLoader reads out of
 * the ad object, using field names supplied by RewardedConfig. setAdReference loads that string
 * and passes it to parseVast. parseVast follows the JSON path the config names, records the ad id,
 * and Base64-decodes the matching entry into vastData; failing that, it can keep the whole JSON
 * instead. getData returns whichever form dataType selects.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONObject

internal class YandexRewardedData(val source: RewardedConfig?) : AdBaseAdapter<Any>() {

    internal var vastData: String? = null
    internal var jsonData: JSONObject? = null
    internal var adId = ""
    /**
     * Starts as VAST, and parseVast switches it to JSON only when it falls back to keeping the
     * whole document.
     */
    internal var dataType: DataType =
        DataType.VAST

    override fun load() {
    }

    override fun setAdReference(adView: WeakReference<Any>) {
        // Skips the load once non-blank markup is held, so a null or blank value lets a new
        // reference try again.
        if (vastData?.isBlank() != false) {
            // Lets the cast below run only when the RewardedAd class can be found.
            if (ClassAvailability.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
                val ad = adView.get() as? RewardedAd
                if (ad != null) {
                    // Without the config's data details nothing is loaded, and vastData keeps its
                    // value.
                    val details = source?.dataConfig
                    if (details != null) {
                        val rdGn1 = AdTagLoader.load(
                            AdDataKey.YANDEX_REWARDED_DATA, ad,
                            details.key, details.md
                        )
                        rdGn1?.data()?.let { str ->
                            parseVast(str, details)
                        }
                    }
                }
            }
        }
    }

    internal fun parseVast(str: String, details: RefStringConfigAdNetworksDetails) {
        try {
            val rd2 = source?.vastDetails
            if (rd2 != null) {
                // reg and rawCidRawData each hold two keys separated by ':'
                var cidId = ""
                var cidKey = ""
                // Only the first two ':'-separated parts are used; a value without ':' makes sp[1]
                // throw, which the outer catch reports, ending the parse.
                rd2.reg?.let {
                    val sp = it.split(":")
                    cidId = sp[0]
                    cidKey = sp[1]
                }
                var rawCidId = ""
                var rawCidKey = ""
                rd2.rawCidRawData?.let {
                    val sp = it.split(":")
                    rawCidId = sp[0]
                    rawCidKey = sp[1]
                }

                // The path is object details.reg, then its array details.key, then the element at
                // index details.ml; any missing step leaves adId empty and skips the loop.
                val rd_jo = JSONObject(str)
                val rd1s = rd_jo.optJSONObject(details.reg)
                val rd1a = rd1s?.optJSONArray(details.key)
                val rd1o = rd1a?.optJSONObject(details.ml.toInt())
                val id = rd1o?.optString("id").orEmpty()
                adId = id
                // Each element whose rawCidId field equals cidId supplies the markup, read through
                // rawCidKey, then cidKey, then the field named rd2.key.
                rd1o?.optJSONArray(details.rawCidRawData)?.let { arr ->
                    for (i in 0 until arr.length()) {
                        try {
                            val rd2o = arr.optJSONObject(i)
                            if (rd2o != null && rd2o.optString(rawCidId) == cidId) {
                                val cData = rd2o.optJSONObject(rawCidKey)?.optJSONObject(cidKey)
                                    ?.optString(rd2.key)
                                if (cData.isNullOrBlank()) {
                                    rd2o.optJSONObject(rawCidKey)?.optJSONObject(cidKey)
                                        ?.optString(rd2.key)
                                }
                                // A value that cannot be decoded throws; the inner catch reports
                                // it, and the loop moves on to the next element.
                                val bytes = Base64.decode(cData, Base64.DEFAULT)
                                val decodedAdm = String(bytes, StandardCharsets.UTF_8)
                                vastData = decodedAdm
                                dataType = DataType.VAST
                                // A match skips the JSON fallback below; a later matching element
                                // would overwrite vastData.
                                continue
                            }
                        } catch (e: Exception) {
                            e.reportException()
                        }
                        // For an element that did not match or failed to decode, the whole string
                        // is kept as JSON, but only while vastData is still null.
                        if (vastData == null) {
                            dataType = DataType.JSON
                            jsonData = JSONObject(str)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.reportException()
        }
    }

    /**
     * Returns the id parsed from the JSON, which stays empty until parseVast finds one.
     */
    override fun getAdapterName(): String = adId

    override fun getDataType(): AdDataSource = AdDataSource.REWARDED_AD_JSON

    override fun getData(): Any? =
        when (dataType) {
            DataType.JSON -> jsonData
            else -> vastData
        }

    override fun release() {
        // Only vastData is cleared; adId, jsonData and dataType keep their values.
        vastData = null
    }

    override fun getContentType(): AdContentType = AdContentType.VIDEO

    fun isJson(): Boolean = dataType == DataType.JSON

}
