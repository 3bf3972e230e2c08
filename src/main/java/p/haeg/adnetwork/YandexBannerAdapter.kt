/*
 * Supplies the framework with the handler, the ad object and the params for Yandex banners. Under
 * AdMob, GAM or MAX mediation, the BannerAdView is reached by reflection inside the mediator's
 * view. Under any other mediator, the ad view is used as is. createParams always returns null.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerAdapter(private val adNetworkParams: AdNetworkParams) :
    AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): AdInstance {
        return YandexBannerHandler().build(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> findBannerView()
            else -> adNetworkParams.adView
        }
    }

    override fun createParams(): Nothing? {
        return null
    }

    /**
     * Looks up the BannerAdView inside the mediated ad view, falling back to the ad view itself.
     */
    private fun findBannerView(): Any? {
        // Without the Yandex SDK class at runtime, this returns null before BannerAdView is
        // referenced below.
        if (!ClassAvailability.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) {
            return null
        }
        // The cast throws if the registry holds a different config type for YANDEX and BANNER.
        val yandexBannerConfig = AdSdkRegistry.instance
            .getConfig(AdSdk.YANDEX, AdFormat.BANNER) as YandexBannerConfig
        // castView follows the config's objConfig.md method name to reach a BannerAdView inside
        // the mediator's ad view.
        val adData = ObjectCasts.castView(
            adReflectionId = ReflectionId.YANDEX_BANNER_STRUCTURE_DATA,
            clazz = BannerAdView::class.java,
            fromObject = adNetworkParams.adView,
            methodName = yandexBannerConfig.objConfig.md
        )
        val result = (adData ?: adNetworkParams.adView)
        return result
    }

}
