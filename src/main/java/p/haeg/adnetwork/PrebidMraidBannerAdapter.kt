/*
 * Monitors a Prebid MRAID banner from a mediator. The banner config is read from AdSdkRegistry on
 * construction, before setupWrapper runs with an HtmlDataEnricher, and again on each refresh.
 * onAdLoaded searches the loaded ad object for a WebView at the config's depth and passes it to
 * webViewHandler. bindAd wraps the ad object itself, as in-app bidding, in a PrebidBannerAd.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidMraidBannerAdapter(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(
        adNetworkParams,
        FeatureManager(
            AdDataParams(
                eventBus = adNetworkParams.eventBus,
                adNetworkSdk = AdSdk.PREBID,
                activitiesToMonitor = emptyList(),
                adFormat = AdFormat.BANNER,
                sdkMediator = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediatorVersion = adNetworkParams.mediatorExtraData.placementId,
                playerParams = null,
                scope = adNetworkParams.scope
            )
        ),
        false
    ) {

    private var bannerConfig: PrebidBannerConfig? = null

    init {
        loadConfig()
        setupWrapper(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun bindAd(adObject: Any?, adInfo: AdContainer?) {
        this.adObject = PrebidBannerAd(
            PrebidInAppBidding(adObject),
            null,
            getParams().loader as PrebidMetaData,
            adInfo,
            null,
            getAdEventBus()
        )
    }

    /**
     * This refresh only rereads the banner config and does not call the base's refresh.
     */
    override fun refresh() {
        loadConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // With no config or no webViewConfig, no WebView is searched for. md is the search depth,
        // and a null md means the default of 5 levels.
        bannerConfig?.webViewConfig?.apply {
            ReflectionHelper.extractAsync(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adObject,
                md
            ) { webViewHandler.onWebViewExtracted(it as WebView?) }
        }
    }

    private fun loadConfig() {
        // This hard cast throws if the registry holds no PrebidBannerConfig for this key.
        bannerConfig =
            AdSdkRegistry.getInstance()
                .getConfig(AdSdk.PREBID, AdFormat.BANNER) as PrebidBannerConfig
    }
}
