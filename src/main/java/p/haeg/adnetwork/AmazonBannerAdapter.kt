/*
 * Wraps a mediated Amazon banner. The FeatureManager is built inline in the superclass call, and
 * init then loads the banner config and passes the ad to initAd with an HtmlDataEnricher. bindAd
 * ignores the raw ad and installs an AmazonBidderHandler built from the holder's bidding.
 * onAdLoaded hands the reflected MRAID webview to webViewHandler asynchronously.
 */
package p.haeg.adnetwork

import android.webkit.WebView

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.AMAZON,
            notAdObjectClasses = emptyList(),
            adFormat = AdFormat.BANNER,
            mediationProvider = adNetworkParams.mediatorData.adSdkOrigin,
            mediationPlacementId = adNetworkParams.mediatorData.placementId,
            null
        )
    ),
    false
) {

    lateinit var config: AmazonBannerConfig

    init {
        // config is assigned first because bindAd and onAdLoaded both read it.
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorData, null, HtmlDataEnricher())
    }

    override fun bindAd(
        realAd: Any?,
        sf: AdContainer?
    ) {
        // When bidding is null, adObject is set to null rather than being left as it was.
        adObject = getParams().bidding?.let {
            AmazonBidderHandler(
                bidding = it,
                adConfig = config,
                mediatorExtraData = sf,
                eventBus = eventBus
            )
        }
    }

    override fun onAdLoaded(realAd: Any?) {
        super.onAdLoaded(realAd)
        // Extraction runs asynchronously, and webViewHandler receives the result through
        // setWebView.
        ReflectionHelper.extractAsync(
            reflectionId = ReflectionId.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
            returnType = WebView::class.java,
            adObject = realAd,
            methodIndex = config.webViewConfig.md,
            callback = webViewHandler::setWebView
        )
    }

    fun loadConfig() {
        // The hard cast throws if the config is missing or of another type.
        config = AdConfigRepository.getInstance().getConfig(AdSdk.AMAZON, AdFormat.BANNER) as AmazonBannerConfig
    }

}
