package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Builds the handler of a Yandex banner, its holder given the reader of the Yandex ad's answer as the
 * config of banners says.
 */
internal class YandexBannerHandler {
    fun build(adNetworkParams: AdHolder): AdInstance {
        adNetworkParams.loader = YandexInterstitialData(
            AdSdkRegistry.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as? YandexAdConfig
        )
        return YandexBannerAd(adNetworkParams)
    }
}
