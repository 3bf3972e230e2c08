/*
 * Monitors a Prebid banner from a mediator on top of the rewarded base, with Prebid banner
 * parameters. onAdLoaded replaces the mediator's view with the ad object the holder stores and
 * passes that object to the base. When the Prebid config has details, onAdLoaded also searches
 * that object for a WebView at the vastMD depth and emits it into jsWrapperFlow, either at once or
 * from background retries. Player config and Prebid config come from one
 * AdNetworkPlayerConfigProvider, which refresh and releasePlayer refresh.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidGamVastBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseRewardedAdapter(adNetworkParams, buildAdParams(adNetworkParams)), PlayerAdapter {
    private val configHolder = AdNetworkPlayerConfigProvider(adNetworkParams)

    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    fun onAdReady(adView: Any?) {}

    override fun getPlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return configHolder.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun bindAd(adView: Any?, mediatorData: AdContainer?) {
        adObject = adHolder.bidding?.let {
            PrebidBannerAd(
                it,
                null,
                adHolder.loader as PrebidMetaData,
                mediatorData,
                AdDataSource.NATIVE_BANNER_AD,
                eventBus
            )
        }
    }

    override fun refresh() {
        super.refresh()
        releasePlayer()
    }

    fun getConfigHolder(): PrebidConfig = configHolder.getConfig()

    override fun getRepository(): PrebidConfig = getConfigHolder()

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    fun releasePlayer() {
        configHolder.refresh()
    }

    /**
     * The view passed in is ignored. Both the base and the WebView search get the object that
     * AdObjectProvider holds for adHolder. When that object is null, the search does nothing and
     * no WebView is emitted.
     */
    override fun onAdLoaded(adView: Any?) {
        val resolvedAdView = AdObjectProvider.getObject(adHolder)
        super.onAdLoaded(resolvedAdView)
        getConfigHolder().getDetails()?.let { details ->
            ObjectCasts.castWithCallback(
                adReflectionId = ReflectionId.PREBID_GAM_BANNER_VAST_WEBVIEW,
                clazz = WebView::class.java,
                fromObject = resolvedAdView,
                methodName = details.vastMD,
                callback = { jsWrapperFlow.emit(it) }
            )
        }

    }

    companion object {
        /**
         * Unlike the JSON banner adapter, this uses the mediator's adUnitId as the mediation
         * placement id, not its placementId.
         */
        internal fun buildAdParams(adNetworkParams: AdNetworkParams): FeatureManager {
            val params = AdDataParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                notAdObjectClasses = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
                adConfig = null
            )
            return FeatureManager(params)
        }
    }

}
