/*
 * Extracts a Vungle BaseAd from an ad object by reflection. It returns null when the Vungle SDK
 * class is absent. The md value comes from the registry's config for the format, and defaults to 0
 * when no AdWebViewConfigHolder is registered.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

internal object VungleAdFactory {

    fun createVungleAd(adObject: Any?, adFormat: AdFormat, reflectionId: ReflectionId): BaseAd? {
        // Checked first because touching BaseAd::class.java without the SDK present would fail to
        // load the class.
        return if (ClassChecker.isClassAvailable("com.vungle.ads.BaseAd")) {
            ReflectionHelper.extract(
                reflectionId,
                BaseAd::class.java,
                adObject,
                getVungleConfig(adFormat)?.objConfig?.md ?: 0
            )
        } else {
            null
        }
    }

    private fun getVungleConfig(adFormat: AdFormat): AdWebViewConfigHolder? {
        return AdSdkRegistry.getInstance()
            .getConfig(AdSdk.VUNGLE, adFormat) as? AdWebViewConfigHolder
    }
}
