/*
 * Finds the Bigo BannerAd behind a banner by reflection, choosing the path by the mediator SDK.
 * For GAM and AdMob it first pulls a CustomEventAdapter out of the ad view and then the BannerAd
 * out of that adapter, and for MAX it pulls the BannerAd from the ad view directly. Any other
 * mediator uses the ad view itself, each step's method index comes from the registry's
 * BigoBannerConfig, and the handler is a BigoBannerHandler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

class BigoBannerAdNetwork(

    private val adNetworkParams: AdHolder,

) : BaseRewardedAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.GAM, AdSdk.ADMOB -> createMediatorAdapter()
            AdSdk.MAX -> createBannerObject()
            else -> adNetworkParams.adView
        }
    }

    override fun createHandler(): BigoBannerHandler {
        return BigoBannerHandler(adNetworkParams)
    }

    override fun createParams(): Nothing? {
        return null
    }

    private fun createMediatorAdapter(): Any? {
        // Logs and returns null when the Bigo SDK class is absent, before any config is read.
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            Logger.logError("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!")
            return null
        }

        val bigoConfig = getBigoBannerConfig()

        val mediatorAdapter = ObjectCasts.getObject(
            ReflectionId.BIGO_MEDIATOR_OBJECT,
            CustomEventAdapter::class.java,
            adNetworkParams.adView,
            bigoConfig.mediatorObject.getMd()
        )
        // When the first step finds no adapter the result is null and the second step isn't tried.
        return if (mediatorAdapter != null) {
            ObjectCasts.getObject(
                ReflectionId.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                mediatorAdapter,
                bigoConfig.bannerObject.getMd()
            )
        } else null
    }


    private fun createBannerObject(): Any? {
        return if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            null
        } else {
            ObjectCasts.getObject(
                ReflectionId.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                adNetworkParams.adView,
                getBigoBannerConfig().bannerObject.getMd()
            )

        }
    }

    private fun getBigoBannerConfig(): BigoBannerConfig {
        // The hard cast throws if the registry holds no BigoBannerConfig for banners.
        return AdSdkRegistry.getInstance().getConfig(
            AdSdk.BIGO_ADS, AdFormat.BANNER
        ) as BigoBannerConfig
    }
}
