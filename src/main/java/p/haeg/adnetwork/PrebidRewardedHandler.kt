/*
 * Tracks a Prebid rewarded video ad. The constructor builds a FeatureManager whose
 * ExoPlayerVolumeAdapter watches a VAST player, and init registers the ad view. On load, the ad's
 * WebView is found by reflection and handed to webViewHandler. On display, a display event is
 * posted and, when Prebid's InterstitialVideo class exists, that dialog is located by reflection
 * so that player-ready and dialog-displayed events can follow. Player config comes from
 * AdNetworkPlayerConfigProvider and is refreshed on destroy.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidRewardedHandler(
    adNetworkParams: AdHolder,
    private val reflectionIdParams: MediationRefIdParams
) : BaseRewardedAdapter(adNetworkParams, buildFeatureManager(adNetworkParams, reflectionIdParams)),
    PlayerAdapter {

    /**
     * Every config path goes through this provider: getConfig, getPlayerConfig and stopPlayer.
     */
    private val playerConfigHandler = AdNetworkPlayerConfigProvider(adNetworkParams)

    companion object {
        // The manager is built in the companion because it is passed to the superclass
        // constructor, before any instance fields exist.
        private fun buildFeatureManager(
            adNetworkParams: AdHolder, reflectionIdParams: MediationRefIdParams
        ): FeatureManager {
            // AdDataParams is tagged PREBID, while the player adapter takes the mediator's SDK and
            // an ExoPlayer reflection id from reflectionIdParams.
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    notAdObjectClasses = emptyList(),
                    adFormat = AdFormat.REWARDED,
                    mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
                    adConfig = ExoPlayerVolumeAdapter(
                        PlayerParams(
                            adSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                            adFormat = AdFormat.REWARDED,
                            adDataType = DataType.VAST,
                            coroutineScope = adNetworkParams.scope,
                            reflectionId = reflectionIdParams.getExoPlayerType(),
                            playerConfigOwner = PlayerConfigOwner.PREBID
                        )
                    )
                )
            )
        }
    }

    /**
     * This block runs after playerConfigHandler is set, because initializers and init blocks run
     * in declaration order.
     */
    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigHandler.getPlayerConfig(
            adDataType = adDataType,
            playerConfigOwner = playerConfigOwner
        )
    }

    override fun onAdDisplayed(o: Any?) {
        // Ad info is refreshed from the mediator extra data before the display event is posted.
        notifyUserConsumed(getParams().mediatorExtraData.referent)
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, o)

        // The check by name ensures InterstitialVideo::class is only touched when that class can
        // be loaded.
        if(ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Nothing is searched when the config has no interstitial details.
            getConfig().getInterstitialDetails()?.let { data ->

                ReflectionHelper.findInstance(
                    methodId = reflectionIdParams.getAndroidDialogType(),
                    targetType = InterstitialVideo::class.java,
                    reflectionInstance = o,
                    dataForReflection = data.getVastMD()
                ) { dialog ->
                    onPlayerDataReady(data, dialog as? InterstitialVideo)
                }
            }
        }
    }

    /**
     * A lookup that finds nothing, or finds another type, gives null and posts no events;
     * otherwise player-data-ready is posted before dialog-displayed.
     */
    private fun onPlayerDataReady(details: RefGenericConfigAdNetworksDetails, video: InterstitialVideo?) {
        video ?: return

        getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, video)
        getEventBus().post(AdEvent.ON_AD_DIALOG_DISPLAYED, video)
    }

    /**
     * biddingAd stays null when the params carry no bidding data; otherwise it becomes a
     * PrebidBannerAd marked as a rewarded VAST source and built with the current ids.
     */
    override fun bindAd(o: Any?, sf: AdContainer?) {
        adObject = getParams().bidding?.let {
            PrebidBannerAd(
                it,
                getPackageNames(),
                PrebidAdViewTracker(getParams()),
                sf,
                AdDataSource.REWARDED_AD_VAST,
                getEventBus()
            )
        }
    }

    override fun destroy() {
        // The base teardown runs first, and then stopPlayer refreshes the player config.
        super.destroy()
        stopPlayer()
    }

    fun getConfig(): PrebidConfig {
        return playerConfigHandler.getConfig()
    }

    override fun getRepository(): PrebidConfig = getConfig()

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(o: Any?) {
        // The base load handling completes before the WebView search starts.
        super.onAdLoaded(o)

        // The search runs only when the config carries WebView details, and the view it finds is
        // handed to webViewHandler.
        getConfig().getWebViewDetails()?.let {
            ReflectionHelper.findInstance(
                methodId = reflectionIdParams.getWebViewType(),
                targetType = WebView::class.java,
                reflectionInstance = o,
                dataForReflection = it.getVastMD()
            ) { view ->
                webViewHandler.attach(view as WebView)
            }
        }
    }

    fun stopPlayer() = playerConfigHandler.refresh()
}
