/*
 * Supplies a Bigo native ad to AbstractAdNetwork with no handler. For AdMob, GAM and MAX origins
 * the ad object is the Bigo NativeAd created by reflection from the ad view, and otherwise it is
 * the ad view itself. The loader params wrap ensureReference() in a BigoAdWrapper with an
 * AdLoaderListener as extractor.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

internal class BigoNativeAdNetwork(
    private val params: AdHolder
) : AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder {
        return params
    }

    override fun createParams(): AdLoader {
        return AdLoader(
            AdLoaderCallback(),
            BigoAdWrapper(
                ad = ensureReference(),
                adUnitIds = null,
                adFormat = AdFormat.NATIVE,
                mediatorExtraData = getAdNetworkParams().getMediatorData(),
                extractor = AdLoaderListener(),
                eventBus = getAdNetworkParams().eventBus
            )
        )
    }

    override fun createAdObject() = when (getAdNetworkParams().getMediatorData().adSdkOrigin) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
            createBigoNativeObject()
        }

        else -> {
            getAdNetworkParams().adView
        }
    }

    override fun createHandler(): Nothing? {

        return null
    }

    private fun createBigoNativeObject(): Any? {
        // Returns null when the Bigo SDK lacks NativeAd, before the config is read; a config other
        // than BigoAdConfig throws on the cast.
        if (!ClassChecker.isAvailable("sg.bigo.ads.api.NativeAd")) return null
        val bigoAdConfig = AdConfigRepository.getInstance()
            .getConfig(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoAdConfig
        val nativeAd: Any? = ReflectionHelper.createObject(
            ReflectionId.BIGO_NATIVE_OBJECT,
            NativeAd::class.java,
            getAdNetworkParams().adView,
            bigoAdConfig.objConfig.md
        )
        return nativeAd
    }
}
