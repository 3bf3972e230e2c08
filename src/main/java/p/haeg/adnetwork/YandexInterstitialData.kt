/*
 * Pulls the id, image, description and landing page of a Yandex interstitial ad out of its JSON
 * payload into one JSONObject. Field names come from YandexAdConfig. setAdReference fetches the
 * payload through AdTagLoader using dataConfig, and parseAdData walks it. A non-null jsonData
 * stops any further parsing until release clears it. getData returns the result, and
 * getAdapterName returns the parsed id, which release does not reset.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.interstitial.InterstitialAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialData(
    private val adHolder: YandexAdConfig?,
) : AdBaseAdapter<Any>() {
    private var jsonData: JSONObject? = null
    private var adId: String = ""

    private fun parseAdData(data: String, adTypeDetails: RefStringConfigAdNetworksDetails) {
        try {
            // Set before any parsing. Even a payload that fails to parse leaves a non-null object,
            // so setAdReference will not try again.
            jsonData = JSONObject()
            val jsonObject = JSONObject(data)

            // Navigates root[reg], then the array under key, then the element at index ml. Any
            // missing step leaves jo null and adId empty.
            val jo =
                jsonObject.optJSONObject(adTypeDetails.reg)
                    ?.optJSONArray(adTypeDetails.key)
                    ?.optJSONObject(adTypeDetails.ml.toInt())
            adId = jo?.optString("id") ?: ""

            val title = adHolder?.refDetails?.key
            val desc = adHolder?.refDetails?.reg

            var titleAttr: String? = ""
            var titleKey: String? = ""
            var imageAttr: String? = ""
            var imageParamsAttr: String? = ""
            val rawData = adHolder?.refDetails?.rawCidRawData
            if (rawData != null) {
                // A value such as "a:b" sets titleAttr to "a" and imageAttr to "b". A value
                // without ':' makes split[1] throw, which the catch below absorbs.
                val split = rawData.split(":")
                titleAttr = split[0]
                imageAttr = split[1]
            }

            var descAttr: String? = ""
            var descKey: String? = ""

            val fallbackData = adHolder?.adDetails
            if (fallbackData != null) {
                descAttr = fallbackData.key
                descKey = fallbackData.reg
                val fallbackRawData = fallbackData.rawCidRawData
                if (fallbackRawData != null) {
                    val split = fallbackRawData.split(":")
                    titleKey = split[0]
                    imageParamsAttr = split[1]
                }
                if (jo != null) {
                    val jsonArray = jo.optJSONArray(adTypeDetails.rawCidRawData)
                    if (jsonArray != null) {
                        // Each element is sorted by the string under titleKey. A match on descAttr
                        // stores the element's imageParamsAttr string under that same name. A
                        // match on descKey stores it as description. A match on titleAttr follows
                        // imageParamsAttr, then imageAttr, and takes the string under title as the
                        // image. The first match in the when wins.
                        for (i in 0 until jsonArray.length()) {
                            val jsonEl = jsonArray.optJSONObject(i) ?: continue
                            val key = jsonEl.optString(titleKey)
                            when (key) {
                                descAttr -> {
                                    // getString throws if the field is missing. Parsing then stops
                                    // in the catch, and jsonData keeps only the entries already
                                    // put.
                                    jsonData?.put(descAttr, jsonEl.getString(imageParamsAttr))
                                }
                                descKey -> {
                                    jsonData?.put("description", jsonEl.getString(imageParamsAttr))
                                }
                                titleAttr -> {
                                    val keyValue = jsonEl.optJSONObject(imageParamsAttr)
                                        ?.optJSONObject(imageAttr)
                                        ?.optString(title)
                                    jsonData?.put("image", keyValue)
                                }
                            }
                        }
                    }
                }
            }

            // Read from jo[desc][title], where desc and title are refDetails' reg and key.
            val keyValue = jo?.optJSONObject(desc)?.optString(title)
            jsonData?.put("landing_page", keyValue)
        } catch (e: Exception) {
            Logger.log(e)
        }
    }

    override fun setAdReference(adView: WeakReference<Any>) {
        if (jsonData != null) return

        // Checked before the cast, so the InterstitialAd class is only touched when the Yandex SDK
        // is on the classpath.
        if (!ClassAvailability.isAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) return

        val interstitialAd = adView.get() as? InterstitialAd ?: return
        val adTypeDetails = adHolder?.dataConfig ?: return
        val parsedResponse = AdTagLoader.load(
            ReflectionId.YANDEX_INTERSTITIAL_DATA, interstitialAd, adTypeDetails.key, adTypeDetails.md
        )
        val jsonString = parsedResponse?.value() ?: return
        parseAdData(jsonString, adTypeDetails)
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    override fun load() {
        // Nothing to do.
    }

    override fun release() {
        // After this, the next setAdReference parses the ad again.
        jsonData = null
    }

    override fun getContentType(): AdContentType {
        return AdContentType.NORMAL
    }

    override fun getAdapterName(): String {
        return adId
    }

    override fun getDataType(): AdDataSource {
        return AdDataSource.INTERSTITIAL_AD_JSON
    }

}
