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

    override var data: String? = null

    override fun extractData(adView: WeakReference<Any>) {
        val currentData = data
        // Extraction runs only when there is no data yet or zf.m_2.z accepts the current value.
        if (currentData == null || zf.m_2.z(currentData)) {
            // Without config, a collected referent or ref JSON details, data keeps its previous
            // value.
            adNetworkInfo ?: return
            adView.get()?.let { mediaView ->
                adNetworkInfo.getRefJsonDetails()?.let { gamObject ->
                    data = AdJsonBuilder.extractJson(
                        refId = refId,
                        adObject = mediaView,
                        me = gamObject.me,
                        defaultJson = gamObject.keys,
                        md = gamObject.getActualMd(mediationSdk, adFormat)
                    )?.optString(gamObject.value)
                }
            }
        }

    }
}
