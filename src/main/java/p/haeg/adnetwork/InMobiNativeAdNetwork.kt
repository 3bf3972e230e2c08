/*
 * Supplies what the check of an InMobi native ad needs. It builds a loader that pairs an
 * asset-JSON extractor with a data extractor over the referenced ad, and it builds no handler. The
 * ad object it returns is resolved from the ad view under GAM or AdMob, and is the ad view itself
 * for other mediators.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class InMobiNativeAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createParams(): AdLoader {
        return AdLoader(InMobiNativeJsonExtractor(), InMobiNativeDataExtractor(ensureReference(), adNetworkParams.getMediatorData()))
    }

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        // Under GAM or AdMob the InMobiNative object is resolved from the ad view; other mediators
        // pass the ad view through.
        return when (adNetworkParams.getMediatorData().adSdkOrigin) {
            AdSdk.GAM, AdSdk.ADMOB -> {
                inMobiNativeAd
            }

            else -> adNetworkParams.adView
        }
    }

    val inMobiCache: InMobiNativeConfig?
        get() = AdSdkRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE) as? InMobiNativeConfig

    /**
     * Null without the InMobi SDK. An ad view that is an InMobiNative is returned as is; otherwise
     * a field of that type is searched for in it, to the depth given by the native config's md, or
     * 0 without config.
     */
    val inMobiNativeAd: Any?
        get() = if (ClassChecker.isClassAvailable("com.inmobi.ads.InMobiNative")) {
            if (adNetworkParams.adView is InMobiNative) {
                adNetworkParams.adView
            } else ReflectionHelper.findField(
                reflectionId = ReflectionId.INMOBI_NATIVE_AD_OBJECT,
                fieldType = InMobiNative::class.java,
                instance = adNetworkParams.adView,
                md = inMobiCache?.objConfig?.md ?: 0
            )
        } else null
}
