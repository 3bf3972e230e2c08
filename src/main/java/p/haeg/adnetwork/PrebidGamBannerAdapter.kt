package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamBannerAdapter(
    adNetworkParams: AdHolder,
) : AdNetworkWrapperBase(
    adNetworkParams = adNetworkParams,
    dataHolder = FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ),
    false
), PlayerConfigProvider {

    private val playerConfigProvider = AdNetworkPlayerConfigProvider(adNetworkParams)

    /**
     * Read through the provider on every access, so a refresh shows up on the next read.
     */
    override val metaData
        get() = playerConfigProvider.getConfig()

    init {
        // Passes no extra params; content is enriched as HTML.
        initAdNetwork(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, enricher = HtmlDataEnricher())

    }

    override fun getPlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner) =
        playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun setBidding(adResponse: Any?, adContainer: AdContainer?) {
        // No in-app bidding data leaves biddingAd null; request and player config are always null
        // here.
        biddingAd = dataHolder.inAppBidding()?.let {
            PrebidBannerAd(
                it,
                adRequest = null,
                dataHolder.metaDataExtractor() as PrebidMetaDataExtractor,
                adView = adContainer,
                playerConfig = null,
                this.eventBus()
            )
        }
    }

    override fun destroy() {
        // Base cleanup runs first, then the player config is refreshed.
        super.destroy()
        releaseHelper()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The WebView lookup runs only when network details exist, and hands any result to
        // jsWrapperFlow asynchronously.
        metaData.adNetworksDetails()?.let {
            ReflectionHelper.extractAsync(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java, adObject,
                it.md,
                jsWrapperFlow::setWebView
            )
        }
    }

    override fun releaseHelper() {
        playerConfigProvider.refresh()
    }
}
