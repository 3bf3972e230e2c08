/*
 * Monitors a Prebid banner served through a mediator, whose data is read as JSON. Construction
 * builds a FeatureManager for Prebid banners and runs setup on the ad view. onAdLoaded then looks
 * for the ad's WebView, first in the view hierarchy and then among the Prebid object's fields, and
 * hands it to webViewHandler. bindAd wraps the holder's bidding in a PrebidBannerAd, and
 * extractJsonData reads from that ad's data extractor. Player config and Prebid config both come
 * from one AdNetworkPlayerConfigProvider, which loadBanner refreshes.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import org.json.JSONObject

class PrebidGamJsonBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(createDataParams(adNetworkParams))
), PlayerAdapter {

    private val bannerPlayerAdapter: AdNetworkPlayerConfigProvider = AdNetworkPlayerConfigProvider(
        adNetworkParams
    )

    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return bannerPlayerAdapter.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun destroy() {
        super.destroy()
        loadBanner()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        processAdView(adObject, null)
    }

    /**
     * Returns adIdentifier unchanged in both branches. The fallback needs a webViewDetails entry
     * in the Prebid config; without one, no WebView is reported. extractAsync calls back at once
     * when it finds the WebView. Otherwise it retries on a background coroutine every 100 ms for
     * up to 2 s, so the handler may run later, off the calling thread, or not at all.
     */
    fun processAdView(adIdentifier: Any?, flow: String?): Any? {
        val webView = WebViewFinder.findWebView(adIdentifier as? ViewGroup)
        if (webView != null) {
            webViewHandler.onWebViewFound(webView)
        } else {
            // No WebView in the hierarchy, look it up through the Prebid object instead
            run {
                getAdapterConfig().getWebViewDetails()?.let { details ->
                    ReflectionHelper.extractAsync(
                        ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                        WebView::class.java,
                        AdObjectProvider.getObject(getParams()),
                        details.jsonMD,
                    ) { foundWebView ->
                        webViewHandler.onWebViewFound(foundWebView)
                    }
                }
            }
        }
        return adIdentifier
    }

    override fun resolveAdObject(data: Any?) = null

    fun loadBanner() {
        bannerPlayerAdapter.refresh()
    }

    fun getAdapterConfig(): PrebidConfig {
        return bannerPlayerAdapter.getPlayerAdapterConfig()
    }

    override fun getRepository(): PrebidConfig = getAdapterConfig()

    override fun bindAd(convertedAd: Any?, adContainer: AdContainer?) {
        // adObject stays null when the holder has no bidding, and extractJsonData then returns
        // null. The holder's loader must be a PrebidMetaData, or the cast throws.
        adObject = getParams().bidding?.let { bidding ->
            PrebidBannerAd(
                bidding,
                null,
                getParams().loader as PrebidMetaData,
                adContainer,
                AdDataSource.NATIVE_BANNER_AD,
                getEventListener()
            )
        }
    }

    override fun extractJsonData(data: Any) = adObject?.getDataExtractor()?.getData() as? JSONObject

    companion object {
        private fun createDataParams(adNetworkParams: AdNetworkParams): AdDataParams {
            return AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                null,
            )
        }
    }
}
