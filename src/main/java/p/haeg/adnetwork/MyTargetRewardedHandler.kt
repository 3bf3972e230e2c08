/*
 * Checks a myTarget rewarded ad: the companion builds the feature manager with a player watcher
 * chosen by SDK version, bindAd wraps the shown ad with a metadata extractor, and onAdDisplayed
 * posts the display events. The rewarded config is held once for all instances in the companion.
 * It is loaded when the companion first initializes and reloaded on every reset, and both the
 * player watcher and the extractor read it from there. bindAd has to run before onAdDisplayed for
 * the video event to find its extractor.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class MyTargetRewardedHandler (
    adNetworkParams: AdHolder
) : AdNetworkAdapter(
    adNetworkParams,
    buildAdParams( adNetworkParams )
) {

    init {
        initialize(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    companion object {
        /**
         * Shared by every handler instance; null when the repository holds no
         * MyTargetRewardedConfig for rewarded myTarget ads.
         */
        private var currentActivityHandler: MyTargetRewardedConfig? = null

        fun setCurrentHandler( handler: MyTargetRewardedConfig? ) {
            currentActivityHandler = handler
        }

        fun getCurrentHandler() = currentActivityHandler

        /**
         * Runs when buildAdParams is first reached from the superclass constructor arguments, so
         * createPlayer already sees the loaded config.
         */
        init {
            loadPlayerConfig()
        }

        /**
         * adConfig ends up null when the created player is not a VideoPlayerListener.
         */
        fun buildAdParams( adNetworkParams: AdHolder ): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdkType = AdSdk.MYTARGET,
                    adFormat = AdFormat.REWARDED,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    adClassNames = listOf( "com.my.target.common.MyTargetActivity" ),
                    adConfig = createPlayer( adNetworkParams ) as? VideoPlayerListener,
                )
            )
        }

        private fun createPlayerConfig( adNetworkParams: AdHolder, viewId: ReflectionId ) =
            PlayerParams(
                sdkType = AdSdk.MYTARGET,
                adFormat = AdFormat.REWARDED,
                dataType = DataType.JSON,
                scope = adNetworkParams.scope,
                viewId = viewId,
                dispatcher = Dispatchers.Main,
                secondaryDispatcher = Dispatchers.IO,
                tag = "MyTargetRewardedHandler", // the storage key of its poll durations
                playerOwner = PlayerConfigOwner.AD,
            )

        // SDK versions below 5.21.0 play through the media player, later ones through ExoPlayer.
        private fun createPlayer( adNetworkParams: AdHolder ): Any? {
            // Example: version 5.20.3 compares below 5.21.0 and gets the media-player muter, while
            // 5.21.0 compares equal and gets the ExoPlayer tracker. With no adapter state recorded
            // for myTarget, the media-player muter is used.
            return AdapterVersionManager.getAdapterStates()[AdSdk.MYTARGET]?.let { adapterState ->
                if ( AdUtils.compareVersions( adapterState.versionName, "5.21.0" ) < 0 ) {
                    PlayerVolumeMuter(
                        myTargetActivityHandler = getCurrentHandler(),
                        playerParams = createPlayerConfig( adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER )
                    )
                } else {
                    ExoPlayerVolumeTracker(
                        playerParams = createPlayerConfig( adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_EXO_PLAYER )
                    )
                }
            } ?: PlayerVolumeMuter(
                myTargetActivityHandler = getCurrentHandler(),
                playerParams = createPlayerConfig( adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER )
            )
        }

        fun loadPlayerConfig() {
            setCurrentHandler(
                AdConfigRepository.instance().run {
                    getConfig(AdSdk.MYTARGET, AdFormat.REWARDED)
                } as? MyTargetRewardedConfig
            )
        }
    }

    fun getExtraData(adObject: Any?) = null

    override fun onAdDisplayed( adObject: Any? ) {
        notifyUserConsumed(getParams().mediatorData.referent)

        eventBus().post(
            AdEvent.ON_AD_DISPLAYED, adObject
        )

        // Uses the shown object when it is the ad's Activity, else the app's current one; the
        // activity event is posted even when both give null.
        val activity = adObject as? Activity ?: ActivityProvider.currentActivity()
        adWrapper.setActivity( activity )
        eventBus().post(
            AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity
        )

        // The player-data event needs an activity and also an extractor, set by bindAd, that
        // reports video content.
        if ( activity != null ) {
            val adMetaData = adWrapper.getDataExtractor() as? MyTargetMetaDataExtractor
            val playerType = adMetaData?.getContentType()
            if ( playerType != null ) {
                if ( playerType == AdContentType.VIDEO ) {
                    eventBus().post(
                        AdEvent.ON_AD_PLAYER_DATA_READY, activity
                    )
                }
            }
        }
    }

    override fun bindAd( adObject: Any?, adContainer: AdContainer? ) {
        // When either argument is null, the previous loader and wrapper stay in place.
        adObject ?: return
        adContainer ?: return

        // The extractor takes the config held at this moment, so after a reset it gets the
        // reloaded one.
        getParams().loader = MyTargetMetaDataExtractor(
            adFormat = AdFormat.REWARDED,
            adNetworkConfig = currentActivityHandler
        )

        adWrapper = MyTargetAdHandler(
            adObject = adObject,
            adUnitIds = getPackageNames(),
            adFormat = AdFormat.REWARDED,
            mediatorExtraData = adContainer,
            extractor = getParams().loader as MyTargetMetaDataExtractor,
            eventBus = eventBus(),
        )
    }

    fun transformData(adObject: Any?, clickableViewsTag: String?) = adObject

    override fun getJsonData(data: Any) = adWrapper?.getDataExtractor()?.data as? JSONObject

    override fun reset() {
        super.reset()
        // Reloads after the base reset so that the next bindAd and its extractor read the
        // repository's current rewarded config.
        loadPlayerConfig()
    }

}
