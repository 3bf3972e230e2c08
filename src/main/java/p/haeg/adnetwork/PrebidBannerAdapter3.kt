package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import org.json.JSONObject

class PrebidBannerAdapter3(
    adNetworkParams: AdNetworkParams,
) : BaseMediatedAdapter<PrebidBannerAd>(
    adNetworkParams,
    FeatureManager(createDataParams(adNetworkParams))
), PlayerConfigSource {

    private val bannerPlayerAdapter: AdNetworkPlayerConfigProvider = AdNetworkPlayerConfigProvider(
        adNetworkParams
    )

    init {
        // This block follows the bannerPlayerAdapter initialiser, so the provider already exists
        // when registerAd runs.
        registerAd(adNetworkParams.getAdView(), adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return bannerPlayerAdapter.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun releaseResources() {
        super.releaseResources()
        loadBanner()
    }

    override fun processAdView(adIdentifier: Any?, flow: String?): Any? {
        // An identifier that is not a ViewGroup is passed as null.
        val webView = WebViewFinder.findWebView(adIdentifier as? ViewGroup)
        if (webView != null) {
            webViewHandler.onWebViewFound(webView)
        } else {
            // No WebView in the hierarchy, look it up through the Prebid object instead
            run {
                // Nothing is looked up when the adapter config has no WebView details; otherwise
                // the WebView is reported through the callback.
                getAdapterConfig().getWebViewDetails()?.let { details ->
                    ReflectionHelper.resolveWithCallback(
                        ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                        WebView::class.java,
                        PrebidObjectResolver.resolve(getFeatureManager()),
                        details.jsonMD,
                    ) { foundWebView ->
                        webViewHandler.onWebViewFound(foundWebView)
                    }
                }
            }
        }
        // The identifier is returned unchanged whichever path found the WebView.
        return adIdentifier
    }

    override fun resolveAdObject(data: Any?) = null

    fun loadBanner() {
        bannerPlayerAdapter.refresh()
    }

    override fun getAdapterConfig(): PlayerAdapterConfig {
        return bannerPlayerAdapter.getPlayerAdapterConfig()
    }

    override fun setupBidding(convertedAd: Any?, adContainer: AdContainer?) {
        // Stays null when the feature manager has no in-app bidding; the metadata extractor must
        // be a PrebidMetaDataExtractor or the cast throws.
        inAppBiddingHandler = getFeatureManager().getInAppBidding()?.let { bidding ->
            PrebidBannerAd(
                bidding,
                null,
                getFeatureManager().getMetaDataExtractor() as PrebidMetaDataExtractor,
                adContainer,
                BiddingAdFormat.NATIVE_BANNER_AD,
                getAdIdentifier()
            )
        }
    }

    /**
     * The data argument is not used; the JSON comes from the bidding handler's extractor, and any
     * other result type gives null.
     */
    override fun extractJsonData(data: Any) = inAppBiddingHandler.getDataExtractor()?.getData() as? JSONObject

    companion object {
        /**
         * Lives in the companion because it builds a superclass argument, before this instance
         * exists.
         */
        private fun createDataParams(adNetworkParams: AdNetworkParams): AdDataParams {
            return AdDataParams(
                adNetworkParams.getAdId(),
                adNetworkParams.getAdTag(),
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.mediatorName,
                null,
            )
        }
    }
}
