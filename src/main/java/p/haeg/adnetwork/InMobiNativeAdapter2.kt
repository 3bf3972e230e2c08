package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class InMobiNativeAdapter2(override val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun createParams(): AdLoader {
        return AdLoader(InMobiNativeComponent(), InMobiNativeDataExtractor(ensureReference(), adNetworkParams.mediatorExtraData))
    }

    override fun createHandler(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        // Under GAM or AdMob the InMobiNative object is resolved from the ad view; other mediators
        // pass the ad view through.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.GAM, AdSdk.ADMOB -> {
                inMobiNativeAd
            }

            else -> adNetworkParams.adView
        }
    }

    val inMobiCache: InMobiNativeConfig?
        get() = AdConfigRepository.getInstance().getAdNetworkConfig(AdSdk.INMOBI, AdFormat.NATIVE) as? InMobiNativeConfig

    val inMobiNativeAd: Any?
        get() = if (ClassChecker.isClassAvailable("com.inmobi.ads.InMobiNative")) {
            if (adNetworkParams.adView is InMobiNative) {
                adNetworkParams.adView
            } else ReflectionHelper.findByReflectionId(
                id = ReflectionId.INMOBI_NATIVE_AD_OBJECT,
                expectedClass = InMobiNative::class.java,
                source = adNetworkParams.adView,
                paramId = inMobiCache?.objConfig?.md ?: 0
            )
        } else null
}
