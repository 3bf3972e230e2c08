package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class PrebidRewardedGamVastAdapter (
    adNetworkParams: AdHolder,

) : AdNetworkBase(
    adNetworkParams,
    createFeatureManager(adNetworkParams)
), PlayerAdapter {

    private val adapterHolder = AdNetworkPlayerConfigProvider(
        adNetworkParams,
    )

    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun resolvePlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? = adapterHolder.getPlayerConfig(adDataType, playerConfigOwner)

    fun startPlayerPolling(eventActivity: Activity?) {
        // Polling needs an activity to search in. With none, nothing is polled and no player data
        // event is posted.
        val activity = eventActivity ?: return

        // A missing config or key list passes null keys to the finder rather than skipping the
        // search.
        val packageKeys = resolvePlayerConfig(DataType.VAST, PlayerConfigOwner.PREBID)?.playerViewPackageKeys?.toTypedArray()

        // Polling runs only when the player config carries poller details. Otherwise the player
        // view is never looked up for this ad.
        playerAdapterConfig.dynamicPollerConfig?.let { pollerDetails ->
            val pollerConfig = PollerConfig(
                pollerDetails.initialDelayMS,
                pollerDetails.timeoutMS,
                pollerDetails.delayMultiplayer,
                adHolder.scope,
                PrebidRewardedGamVastAdapter::class.java.name,
                "Google Prebid Exoplayer DynamicPoller"
            )

            DynamicPoller.startPollingWithTimeout(
                pollerConfig,
                {
                    // A failed lookup is logged and yields Unit instead of a player view
                    try {
                        ViewFinder.findPlayerView(
                            activity,
                            packageKeys
                        )
                    } catch (e: Exception) {
                        ExceptionLogger.log(e)
                        Unit
                    }
                },
                {
                    // A null result posts nothing, so only a found value reaches
                    // ON_AD_PLAYER_DATA_READY.
                    it?.let {
                        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                    }
                }
            )
        }
    }

    override fun onAdShown(o: Any?) {
        setTag(adHolder.mediatorExtraData.tag)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, o)

        val eventActivity =
            if (o is Activity) o else ActivityProvider.currentActivity()

        AdActivityHelper.setActivity(eventActivity)

        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, eventActivity)

        // Posting to the root view defers the search until the UI work already queued on that view
        // has run.
        ViewFinder.getRootView(eventActivity).post {
            startPlayerPolling(
                eventActivity
            )
        }
    }

    override fun loadAd(adView: Any?, adInfo: SafeframeContainer?) {
        adContentHandler = adHolder.bidding?.let {
            // The cast throws ClassCastException if the loader is not a PrebidMetaDataExtractor.
            // Without bidding data, adContentHandler is set to null.
            PrebidBannerAd(
                it,
                featureManager?.params?.packageNames,
                adHolder.loader as PrebidMetaDataExtractor,
                adInfo,
                AdDataSource.REWARDED_AD_VAST,
                eventBus
            )
        }
    }

    override fun destroy() {
        super.destroy()
        // The config holder is refreshed after base teardown, so later reads through this adapter
        // see the refreshed config.
        resetAdapterHolder()
    }

    override fun getPlayerAdapterConfig(): PlayerAdapterConfig {
        return adapterHolder.getConfig()
    }

    override fun isAdNetworkDiagnosingOnlyOnDisplay(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(rawAdObject: Any?) {
        // The base class gets a wrapper around the holder, not the raw object. The raw object is
        // still used below for the WebView lookup.
        super.onAdLoaded(AdObjectWrapper.wrap(adHolder))

        playerAdapterConfig.genericConfig?.let {
            ReflectionHelper.getInternalViewData(
                ReflectionId.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                rawAdObject,
                it.vastMD
            ) { webView -> jsWrapperFlow.emit(webView) }
        }
    }

    fun resetAdapterHolder() {
        adapterHolder.refresh()
    }

    companion object {
        private fun createFeatureManager(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PREBID,
                    listOf("com.google.android.gms.ads.AdActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    GamAdConfigHolder(
                        PlayerParams(
                            AdSdk.GAM,
                            AdFormat.REWARDED,
                            DataType.VAST,
                            adNetworkParams.scope,
                            ReflectionId.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                            ioDispatcher = Dispatchers.IO,
                            Dispatchers.Main,
                            ReflectionId.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                            PlayerConfigOwner.PREBID
                        )
                    )
                )
            )
        }
    }
}
