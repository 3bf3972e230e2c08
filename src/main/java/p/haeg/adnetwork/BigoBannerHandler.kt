/*
 * Handles a Bigo banner: it reads BigoBannerConfig from AdConfigRepository at construction and
 * again on each reset. A bound ad is wrapped in a BigoAdWrapper fed by BigoAdData. After load, the
 * ad's WebView is found by reflection and handed to webViewTracker.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoBannerHandler(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, createBannerAdapter(adNetworkParams), false) {

    @JvmField
    var bannerConfig: BigoBannerConfig? = null

    override fun bindAd(ad: Any?, adContainer: AdContainer) {
        ad ?: return
        adContainer ?: return

        // With no config yet, bindAd returns without setting a wrapper.
        bannerConfig?.let { config ->
            adWrapper = BigoAdWrapper(
                ad,
                null,
                AdFormat.BANNER,
                adContainer,
                BigoAdData(AdFormat.BANNER, config, ReflectionId.BIGO_BANNER_DATA),
                getEventListener()
            )
        }
    }

    override fun reset() {
        super.reset()
        // The config is read again after the base reset, so later binds use the repository's
        // current entry.
        loadBannerConfig()
    }

    init {
        loadBannerConfig()
        initialize(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The search uses the config's webViewConfig index, or null when either is missing.
        ReflectionHelper.findFieldWithCallback(
            ReflectionId.BIGO_BANNER_WV,
            WebView::class.java,
            ad,
            bannerConfig?.webViewConfig?.md,
            ::handleWebView
        )
    }

    private fun handleWebView(webView: Any) {
        webViewTracker.track(webView as WebView)
    }

    fun loadBannerConfig() {
        bannerConfig = AdConfigRepository.getInstance().getAdNetworkConfig(AdSdk.BIGO_ADS, AdFormat.BANNER) as BigoBannerConfig
    }

    companion object {
        fun createBannerAdapter(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    null
                )
            )
        }
    }
}
