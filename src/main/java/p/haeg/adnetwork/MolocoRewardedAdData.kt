/*
 * Takes the creative id and markup of a Moloco rewarded ad from its bid response, which is read by
 * reflection from the FullscreenAd using the config's data key and depth. setAdReference fills
 * both once per ad, and load clears the markup so the next reference is read again. The creative
 * id serves as the adapter name and the markup as the data, with the content type always video.
 */
package p.haeg.adnetwork

import com.moloco.sdk.publisher.FullscreenAd

import java.lang.ref.WeakReference

import org.json.JSONObject

class MolocoRewardedAdData(private val adConfig: AdWebViewConfigHolder?) : AdBaseAdapter<Any>() {

    private var adMarkup: String? = null
    private var creativeId: String = ""

    override fun release() {}

    override fun setAdReference(adView: WeakReference<Any>) {
        // The markup is read only once per ad
        if (!adMarkup.isNullOrBlank()) return
        if (!ClassAvailability.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) return
        // The class check above comes first, so this cast never runs when the Moloco SDK is
        // absent.
        val fullscreenAd = adView.get() as? FullscreenAd ?: return

        val adConfigDetails = adConfig?.dataConfig ?: return
        var jsonObject: JSONObject? = null

        AdTagLoader.fetch(
            ReflectionId.MOLOCO_REWARDED_DATA,
            fullscreenAd,
            adConfigDetails.key,
            adConfigDetails.md
        )
            ?.typedResult()?.let { bidResponse ->
                jsonObject = JSONObject(bidResponse).optJSONArray("seatbid")
                    ?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)
            }

        jsonObject?.let {
            creativeId = it.optString("crid")
            // optString gives an empty string for a missing key, so a bid without "adm" leaves the
            // markup blank and the next setAdReference reads again.
            adMarkup = it.optString("adm")
        }
    }

    override fun getAdapterName(): String {
        return creativeId
    }

    override fun getData(): String? {
        return adMarkup
    }

    override fun getContentType(): AdContentType {
        return AdContentType.VIDEO
    }

    override fun getDataType(): Nothing? {
        return null
    }

    override fun load() {
        // Only the markup is cleared, which re-enables setAdReference. creativeId keeps its old
        // value until a new bid overwrites it.
        adMarkup = null
    }
}
