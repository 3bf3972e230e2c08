/*
 * Finds the Pangle banner ad object that a mediator holds, and builds a PangleBannerHandler from
 * the same params, with no params object. Under AdMob or MAX, the held view is searched by class
 * for a PAGBannerAd. Under any other mediator, the held view is returned as it is. When the Pangle
 * SDK is absent, both searches return null.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

class PangleBannerAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createParams(): Nothing? {
        return null
    }

    override fun createHandler(): PangleBannerHandler {
        return PangleBannerHandler(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // The search depth differs per mediator: 8 for AdMob, 3 for MAX.
            AdSdk.ADMOB -> {
                createBannerAd()
            }

            AdSdk.MAX -> {
                createSmallBannerAd()
            }

            else -> adNetworkParams.adView
        }
    }

    fun createBannerAd(): Any? {
        // The class check comes first, so PAGBannerAd is never referenced when the Pangle SDK is
        // absent.
        return if (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            ReflectionHelper.findByClass(
                PAGBannerAd::class.java, adNetworkParams.adView, 8
            )
        } else null
    }

    /**
     * Does the same as createBannerAd, including the class check, but searches only 3 levels deep.
     */
    fun createSmallBannerAd(): Any? {
        return if (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            ReflectionHelper.findByClass(
                PAGBannerAd::class.java, adNetworkParams.adView, 3
            )
        } else null
    }
}
