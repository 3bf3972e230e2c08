/*
 * Connects a Prebid rewarded VAST ad rendered through GAM to the monitoring pipeline. The
 * companion builds the feature manager before the instance exists, and `adapterHolder` supplies
 * both the Prebid config and the player config. `onAdLoaded` pulls the ad's WebView out by
 * reflection and emits it to `jsWrapperFlow`. `onAdDisplayed` posts the display events, attaches
 * the activity and then starts polling for the player view, which is posted as player data once
 * found. `destroy` refreshes the holder so later reads fetch the config again.
 */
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

    /**
     * One holder answers both `getPlayerConfig` and `getConfig`, so the Prebid config and the
     * player config always come from the same source; `resetAdapterHolder` refreshes it.
     */
    private val adapterHolder = AdNetworkPlayerConfigProvider(
        adNetworkParams,
    )

    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    fun resolvePlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? = adapterHolder.getPlayerConfig(adDataType, playerConfigOwner)

    /**
     * The interface method delegates to `resolvePlayerConfig`, so both entry points give the same
     * answer.
     */
    override fun getPlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? = resolvePlayerConfig(adDataType, playerConfigOwner)

    fun startPlayerPolling(eventActivity: Activity?) {
        // Without an activity there is no view tree to search, so no polling starts.
        val activity = eventActivity ?: return

        // The keys come from the VAST player config owned by Prebid; if that config or its key
        // list is missing, null is passed on to the view finder.
        val packageKeys = resolvePlayerConfig(DataType.VAST, PlayerConfigOwner.PREBID)?.playerViewPackageKeys?.toTypedArray()

        // With no `dynamicPollerConfig`, no polling is scheduled and this path never posts
        // `ON_AD_PLAYER_DATA_READY`.
        getPlayerAdapterConfig().dynamicPollerConfig?.let { pollerDetails ->
            val pollerConfig = PollerConfig(
                pollerDetails.initialDelayMS,
                pollerDetails.timeoutMS,
                pollerDetails.delayMultiplayer,
                adHolder.scope,
                PrebidRewardedGamVastAdapter::class.java.name,
                "Google Prebid Exoplayer DynamicPoller"
            )

            // The first lambda looks up the player view under the poller's delay, multiplier and
            // timeout settings, and the second lambda receives what the lookup returned.
            DynamicPoller.startPollingWithTimeout(
                pollerConfig,
                {
                    // A failed lookup is logged and yields no player view
                    try {
                        ViewFinder.findPlayerView(
                            activity,
                            packageKeys
                        )
                    } catch (e: Exception) {
                        Logger.logException(e)
                        null
                    }
                },
                {
                    // Only a non-null player view is posted; a null result posts nothing.
                    it?.let {
                        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                    }
                }
            )
        }
    }

    override fun onAdDisplayed(o: Any?) {
        // Consumption is reported before any display event is posted.
        notifyUserConsumed(adHolder.mediatorExtraData.referent)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, o)

        // An `Activity` passed in as the displayed object takes priority; otherwise the current
        // foreground activity is used, which may be null.
        val eventActivity =
            if (o is Activity) o else ActivityProvider.currentActivity()

        adObject?.setActivity(eventActivity)

        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, eventActivity)

        // Posting to the decor view queues the polling until after the current UI work; if there
        // is no activity or window, polling never starts.
        eventActivity?.window?.decorView?.post {
            startPlayerPolling(
                eventActivity
            )
        }
    }

    override fun bindAd(adView: Any?, adInfo: AdContainer?) {
        // If there is no bidding object, `adObject` becomes null, and the cast requires the loader
        // to be a `PrebidMetaData` or it throws.
        adObject = adHolder.bidding?.let {
            PrebidBannerAd(
                it,
                getPackageNames(),
                adHolder.loader as PrebidMetaData,
                adInfo,
                AdDataSource.REWARDED_AD_VAST,
                eventBus
            )
        }
    }

    override fun destroy() {
        super.destroy()
        // The holder is refreshed after the base teardown, so the next read loads the config
        // again.
        resetAdapterHolder()
    }

    fun getPlayerAdapterConfig(): PrebidConfig {
        return adapterHolder.getConfig()
    }

    override fun getRepository(): PrebidConfig = getPlayerAdapterConfig()

    override fun isAdNetworkDiagnosingOnlyOnDisplay(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(rawAdObject: Any?) {
        // The base class gets the object from `AdObjectProvider`, while the raw ad object is still
        // what the WebView lookup below reads.
        super.onAdLoaded(AdObjectProvider.getObject(adHolder))

        // The reflective WebView lookup runs only when a generic config exists and uses its
        // `vastMD`; a found WebView is emitted to `jsWrapperFlow`.
        getPlayerAdapterConfig().genericConfig?.let {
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
        /**
         * Runs before the constructor body because its result goes to the superclass. It lists the
         * GMS `AdActivity` package and pairs GAM rewarded VAST with an `AudioTrackMuter` that uses
         * the IO and Main dispatchers.
         */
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
                    AudioTrackMuter(
                        PlayerParams(
                            AdSdk.GAM,
                            AdFormat.REWARDED,
                            DataType.VAST,
                            adNetworkParams.scope,
                            ReflectionId.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                            Dispatchers.IO,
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
