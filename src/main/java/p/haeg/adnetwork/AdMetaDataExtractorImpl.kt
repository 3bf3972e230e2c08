/*
 * Caches one string pulled from an ad object: setAdReference runs a JSON extraction described by
 * the config holder and keeps one field of the result, and release clears the cache so the next
 * reference extracts again.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdMetaDataExtractorImpl(
    val adNetworkInfo: GamConfigHolder?,
    val mediationSdk: AdSdk,
    val adFormat: AdFormat,
    val refId: ReflectionId,
) : AdAdapter<Any> {

    private var data: String? = null

    override fun getData(): String? = data

    /** setAdReference, as the in-app bidding adapter factory calls it. */
    fun extractData(adView: WeakReference<Any>) = setAdReference(adView)

    override fun setAdReference(adView: WeakReference<Any>) {
        // Copied to a local so the null and blank checks smart-cast; a blank result, such as
        // optString giving an empty string for a missing key, lets the next call retry extraction.
        val currentData = data
        // Extraction runs only when there is no data yet or the current value is blank.
        if (currentData == null || currentData.isBlank()) {
            adNetworkInfo ?: return
            adView.get()?.let { mediaView ->
                adNetworkInfo.getRefJsonDetails()?.let { gamObject ->
                    data = AdJsonBuilder.extractJson(
                        refId = refId,
                        adObject = mediaView,
                        me = gamObject.me,
                        keys = gamObject.keys,
                        md = gamObject.getActualMd(mediationSdk, adFormat)
                    )?.optString(gamObject.value)
                }
            }
        }

    }

    override fun release() {
        data = null
    }
}
