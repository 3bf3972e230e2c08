/*
 * Adapts MyTarget banner ads to the shared ad-network wrapper. Its FeatureManager is built in the
 * companion, because it is a superclass constructor argument needed before any instance exists.
 * The MyTarget banner config is read at construction and again on each reset, and bindAd hands it
 * to the extractor of the handler that wraps each ad. Loaded banners that are ViewGroups are
 * searched for a WebView to track.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Adapter for MyTarget banner ads.
 */
class MyTargetBannerAdapter(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, createParams(adNetworkParams), false) {

    /**
     * Null when no config is stored or it is not a MyTargetBannerConfig; the extractor then
     * receives null.
     */
    private var myTargetConfig: MyTargetBannerConfig? = null

    init {
        // Loaded before initAdNetwork, so any bindAd reached from it already sees the config.
        refreshMyTargetConfig()
        initAdNetwork(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object {
        private fun createParams(adNetworkParams: AdHolder): FeatureManager {
            val mytargetParams = AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MYTARGET,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                null
            )

            return FeatureManager(mytargetParams)
        }
    }

    override fun bindAd(ad: Any?, adContainer: AdContainer?) {
        // If either the ad or the container is null, the previously bound adObject stays in place.
        ad?.let { adObject ->
            adContainer?.let { container ->
                val adFormat = AdFormat.BANNER
                this.adObject = MyTargetAdHandler(
                    adObject = adObject,
                    adUnitIds = null,
                    adFormat = adFormat,
                    mediatorExtraData = container,
                    extractor = MyTargetMetaDataExtractor(adFormat, myTargetConfig),
                    eventBus = eventBus
                )
            }
        }
    }

    override fun reset() {
        super.reset()
        // The config is fetched again on every reset so the next request uses the current one. as?
        // leaves null when the stored config is not MyTargetBannerConfig.
        refreshMyTargetConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        if (ad is ViewGroup) {
            getJsWrapperFlow().track(WebViewFinder.find(ad))
        }
    }

    private fun refreshMyTargetConfig() {
        myTargetConfig = AdConfigRepository.get().getConfig(
            AdSdk.MYTARGET,
            AdFormat.BANNER
        ) as? MyTargetBannerConfig
    }
}
