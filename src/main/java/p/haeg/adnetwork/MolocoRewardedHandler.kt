/*
 * Tracks a Moloco rewarded ad for verification. The companion builds the feature params: the VAST
 * activity is listed as not being the ad object, and an ExoPlayer volume adapter is keyed by the
 * reflection id. Construction loads the Moloco rewarded config and then initializes with the ad
 * view. bindAd wraps the ad in a MolocoAdWrapper whose extractor reads with that config, showAd
 * posts the display, activity and player-ready events, and reset reloads the config.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class MolocoRewardedHandler( adNetworkParams: AdHolder ) : AdNetworkBase(
    adNetworkParams,
    buildParams( adNetworkParams )
) {

    /**
     * This must stay above the init block, because Kotlin runs initializers in order and a later
     * "= null" would wipe the config loaded there.
     */
    private var molocoConfig: MolocoRewardedConfig? = null

    init {
        // The config is loaded before initialize. A bind made while it is null gives the extractor
        // no config, so its setAdReference returns without reading.
        loadConfig()
        initialize(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }
    companion object{
        private fun buildParams( adNetworkParams: AdHolder ): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    notAdObjectClasses = listOf( "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity" ),
                    adConfig = buildPlayerConfig( adNetworkParams ),
                )
            )
        }

        private fun buildPlayerConfig( adNetworkParams: AdHolder ): ExoPlayerVolumeAdapter {
            // For example, the tag below becomes "MOLOCO_REWARDED_EXOPLAYER_Pref_Key".
            val viewId = ReflectionId.MOLOCO_REWARDED_EXOPLAYER
            return ExoPlayerVolumeAdapter(
                PlayerParams(
                    sdkType = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    dataType = DataType.VAST,
                    scope = adNetworkParams.scope,
                    viewId = viewId,
                    dispatcher = Dispatchers.Main,
                    secondaryDispatcher = Dispatchers.IO,
                    tag = "${viewId.name}_Pref_Key",
                    playerOwner = PlayerConfigOwner.AD,
                )
            )
        }
    }

    override fun showAd( adObject: Any? ) {
        notifyUserConsumed(getParams().getMediatorData().getReferent())

        // The display event carries the shown object itself, and the two later events carry the
        // activity.
        eventBus().post(
            AdEvent.ON_AD_DISPLAYED, adObject
        )

        // When the shown object is not an Activity, the current activity from ActivityProvider is
        // used. The wrapper gets it before the activity event is posted.
        val activity = adObject as? Activity ?: ActivityProvider.currentActivity()
        adWrapper.setActivity( activity )
        eventBus().post(
            AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity
        )
        eventBus().post(
            AdEvent.ON_AD_PLAYER_DATA_READY, activity
        )
    }

    override fun bindAd( adObject: Any?, adContainer: AdContainer ) {
        // A null ad leaves the previous adWrapper in place.
        adObject ?: return
        adContainer ?: return

        adWrapper = MolocoAdWrapper(
            ad = adObject,
            viewabilityLayerTags = getAdHandler()?.getParams()?.notAdObjectClasses,
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = adContainer,
            extractor = MolocoRewardedAdData(
                adConfig = molocoConfig,
            ),
            eventBus = eventBus(),
        )
    }

    override fun reset() {
        super.reset()
        // The config is loaded again after the base reset, so later binds use the current one.
        loadConfig()
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    private fun loadConfig() {
        // A config of any other type is stored as null.
        molocoConfig = AdConfigRepository.instance().run {
            getConfig(AdSdk.MOLOCO, AdFormat.REWARDED)
        } as? MolocoRewardedConfig
    }

}
