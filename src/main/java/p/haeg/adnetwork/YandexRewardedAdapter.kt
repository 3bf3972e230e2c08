/*
 * Supplies what AbstractAdNetwork needs for Yandex rewarded ads: a handler from AdapterFactory, no
 * params, and an ad object chosen by mediator. Under ADMOB, GAM, MAX, ADMOST or GRAVITE, the
 * RewardedAd is extracted from the mediator's view by reflection. For any other mediator, the view
 * itself is the ad object.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

class YandexRewardedAdapter(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {

    override fun createHandler(): AdInstance {
        return AdapterFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getYandexRewardedAd()
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createParams(): Nothing? {
        return null
    }

    override fun getAdNetworkParams(): AdHolder {
        return adNetworkParams
    }

    // Falls back to the mediator's ad object when no rewarded ad can be extracted from it
    private fun getYandexRewardedAd(): Any? {
        // Returns null, not the view, when the Yandex SDK is absent; the fallback to the view
        // applies only when extraction yields null.
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return null
        return (AdSdkRegistry.getInstance()
            .getConfig(AdSdk.YANDEX, AdFormat.REWARDED) as RewardedConfig)
            .objConfig.md.let {
                ReflectionHelper.extract(
                    ReflectionId.YANDEX_REWARDED_OBJECT,
                    RewardedAd::class.java,
                    adNetworkParams.adView,
                    it
                )
            }
            ?: adNetworkParams.adView
    }
}
