/*
 * Wraps a Prebid banner served through GAM as an ad network adapter. It builds a feature manager
 * for PREBID banners using the mediator's SDK and ad unit id, and binds the ad view at
 * construction with an HTML data enricher. Once the ad loads, it extracts the MRAID WebView
 * asynchronously and hands it to the JS wrapper flow. Player and repository settings come from one
 * AdNetworkPlayerConfigProvider, which destroy refreshes.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamBannerAdapter(
    adNetworkParams: AdHolder,
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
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
), PlayerAdapter {

    private val playerConfigProvider = AdNetworkPlayerConfigProvider(adNetworkParams)

    /**
     * Read through the provider on each access, so it reflects any refresh.
     */
    val metaData
        get() = playerConfigProvider.getConfig()

    override fun getRepository(): PrebidConfig = metaData

    init {
        // Runs after playerConfigProvider is set, because property initializers and init blocks
        // execute in declaration order.
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())

    }

    override fun getPlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner) =
        playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun bindAd(adResponse: Any?, adContainer: AdContainer?) {
        // Stays null when the params carry no bidding data. The loader must be a PrebidMetaData,
        // or the cast throws.
        adObject = getParams().bidding?.let {
            PrebidBannerAd(
                it,
                null,
                getParams().loader as PrebidMetaData,
                adContainer,
                null,
                getEventListener()
            )
        }
    }

    override fun destroy() {
        super.destroy()
        releaseHelper()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // WebView extraction is skipped when the config has no ad network details.
        metaData.getAdNetworkDetails()?.let {
            ReflectionHelper.extractAsync(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java, adObject,
                it.md,
                jsWrapperFlow::setWebView
            )
        }
    }

    fun releaseHelper() {
        playerConfigProvider.refresh()
    }
}
