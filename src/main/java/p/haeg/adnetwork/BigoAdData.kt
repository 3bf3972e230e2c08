/*
 * Holds data read from a Bigo SDK ad for the ad-monitoring layer. setAdReference takes the
 * creative id and reads a tagged value through AdTagLoader. Rewarded ads read it under the config
 * key into keyValue, and other formats read it into regValue, falling back from key to reg.
 * getPlacementId prefers keyValue, and load clears both values before the next ad.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import sg.bigo.ads.api.Ad

class BigoAdData(
    val adFormat: AdFormat,
    val config: AdWebViewConfigHolder,
    val dataRefId: ReflectionId
) : AdBaseAdapter<Any>() {

    var creativeId: String = ""
    var keyValue: String? = null
    var regValue: String? = null

    override fun getData(): Any? = null

    override fun getAdapterName(): String = creativeId

    /** The creative's data as the ad holds it: the value read under the key, else under reg. */
    override fun getPlacementId(): String? = keyValue ?: regValue

    override fun release()
    {
        // empty
    }

    fun fetchValue(ad: Ad, keyValue: String): String? {
        return AdTagLoader.fetchTag(dataRefId, ad, keyValue, config.dataConfig.md)?.value
    }

    override fun setAdReference(adView: WeakReference<Any>) {
        if (adView.get() == null) {
            return
        }
        // Checked before the cast so the Ad class is only touched when the Bigo SDK is on the
        // classpath.
        if (!ClassChecker.isAvailable("sg.bigo.ads.api.Ad")) return
        val ad = adView.get() as? Ad
        creativeId = ad?.creativeId ?: ""
        ad?.let {
            when (adFormat) {
                AdFormat.REWARDED -> {
                    keyValue = fetchValue(it, config.dataConfig.key)
                }

                else -> {
                    resolveValues(it)
                }
            }
        }
    }

    fun resolveValues(ad: Ad) {
        regValue = fetchValue(ad, config.dataConfig.key)
        // If the key lookup gives null, reg is tried; if both give null, regValue stays null.
        if (regValue == null) {
            regValue = fetchValue(ad, config.dataConfig.reg)
        }
    }


    override fun getContentType(): AdContentType {
        return when (adFormat) {
            AdFormat.REWARDED -> AdContentType.VIDEO
            else -> AdContentType.MRAID
        }
    }

    override fun getDataType(): AdDataSource {
        return AdDataSource.REWARDED_AD_VAST
    }

    override fun load() {
        keyValue = null
        regValue = null
    }
}
