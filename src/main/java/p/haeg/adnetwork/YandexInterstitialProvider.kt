/*
 * Supplies the ad object for an interstitial under the YANDEX SDK. Under ADMOB, GAM, MAX, ADMOST
 * or GRAVITE mediation, it tries to recover an InterstitialAd from the ad view by reflection;
 * under any other mediator, the ad view itself is used. Events go to a YandexAdHandler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd
import p.haeg.adnetwork.ClassChecker.isAvailable
import p.haeg.adnetwork.ReflectionHelper.castTo

class YandexInterstitialProvider constructor(private val adNetworkParams: AdNetworkParams) :
    BaseRewardedAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createParams() = null

    override fun createHandler(): YandexAdHandler {
        return YandexAdHandler(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> loadYandexInterstitial()
            else -> adNetworkParams.adView
        }
    }

    fun loadYandexInterstitial(): Any? {
        // Returns null when the class is absent at runtime, before it is used; when the reflective
        // cast yields null, the ad view is returned instead.
        if (!isAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) return null
        val config = AdSdkRegistry.instance().getConfig(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as YandexInterstitialConfig
        return castTo(
            id = ReflectionId.YANDEX_INTERSTITIAL_OBJECT,
            targetType = InterstitialAd::class.java,
            source = adNetworkParams.adView,
            metaData = config.objConfig.md
        ) as InterstitialAd? ?: adNetworkParams.adView
    }

}
