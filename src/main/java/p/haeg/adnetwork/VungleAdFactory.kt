package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.f0_2

internal object VungleAdFactory {

    fun createVungleAd(adObject: Any?, adFormat: AdFormat, reflectionId: ReflectionId): f0_2? {
        // Without the BaseAd class on the classpath, the result is null and no reflection runs.
        return if (ClassChecker.isClassAvailable("com.vungle.ads.BaseAd")) {
            ReflectionHelper.extract(
                reflectionId,
                f0_2::class.java,
                adObject,
                getVungleConfig(adFormat)?.objConfig?.md ?: 0
            )
        } else {
            null
        }
    }

    private fun getVungleConfig(adFormat: AdFormat): AdConfigHolder2? {
        return AdSdkRegistry.getInstance()
            .getConfig(AdSdk.VUNGLE, adFormat) as? AdConfigHolder2
    }
}
