/*
 * Adapts Prebid in-app bidding banners. The constructor builds a FeatureManager for a PREBID
 * banner and wires the ad view with an HTML enricher. bindAd wraps the bidding data in a
 * PrebidBannerAd. onAdLoaded then pulls a WebView out of the loaded ad by asynchronous reflection
 * and hands it to webViewHandler. Player configuration comes from one
 * AdNetworkPlayerConfigProvider, which refresh reloads after the base refresh.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class InAppBiddingBannerAdapter(
    adNetworkParams: AdHolder,
    private val reflectionIdParams: MediationRefIdParams
) :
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
    ), PlayerAdapter {

    private val playerConfigProvider = AdNetworkPlayerConfigProvider(adNetworkParams)

    init {
        setupWrapper(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun getPlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun bindAd(adObject: Any?, adInfo: AdContainer?) {
        // With no bidding data in the params, adObject becomes null and replaces any earlier
        // object.
        this.adObject = getParams().bidding?.let {
            PrebidBannerAd(
                it,
                null,
                PrebidAdResponseDetector(getParams()),
                adInfo,
                null,
                getAdEventBus()
            )
        }
    }

    override fun refresh() {
        super.refresh()
        resetPlayer()
    }

    fun getPlayerData(): PrebidConfig {
        return playerConfigProvider.getConfig()
    }

    /**
     * Reads the provider's current config on every call instead of caching it, so a refresh is
     * seen at once.
     */
    override fun getRepository(): PrebidConfig = getPlayerData()

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Extraction runs only when the config has network details, and md comes from those
        // details. The callback accepts a null result when no WebView is found.
        getPlayerData().getAdNetworkDetails()?.apply {
            ReflectionHelper.extractAsync(
                reflectionIdParams.getWebViewType(),
                WebView::class.java,
                adObject,
                md
            ) { webViewHandler.onWebViewExtracted(it as WebView?) }
        }
    }

    private fun resetPlayer() {
        // Makes later getPlayerData and getRepository calls return the reloaded config.
        playerConfigProvider.refresh()
    }
}
