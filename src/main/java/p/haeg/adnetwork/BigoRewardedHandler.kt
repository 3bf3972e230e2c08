/*
 * Handles a Bigo rewarded ad: it loads BigoRewardedConfig before binding and again on refresh,
 * wraps the bound ad in a BigoAdWrapper and sets up a VAST VideoMuteController through the
 * FeatureManager. On display it needs an Activity, taken from the argument or ActivityProvider at
 * once or else found by polling. onActivityReady then gives it to the ad object, publishes the
 * activity and player-ready events and starts WebView script extraction. Callers are told not to
 * wait for verification.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoRewardedHandler(adNetworkParams: AdNetworkParams) :
    BaseRewardedAdapter(
        adNetworkParams, createWrapper(adNetworkParams)
    ) {

    /**
     * Declared before init, so this null initializer runs before loadConfig and doesn't erase its
     * result.
     */
    private var rewardedConfig: BigoRewardedConfig? = null

    init {
        loadConfig()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDisplayed(any: Any?) {
        super.onAdDisplayed(any)

        val activity = (any as? Activity) ?: ActivityProvider.get()
        // When no activity is available yet, polling takes over and onActivityReady may run later
        // on the callback dispatcher.
        if (activity != null) {
            onActivityReady(activity)
        } else {
            initActivityWait()
        }
    }

    override fun bindAd(adView: Any?, mediatorData: AdContainer) {
        adView ?: return
        mediatorData ?: return
        // Without a config nothing is wrapped; the !! below relies on this guard because a var
        // property can't be smart-cast.
        rewardedConfig ?: return
        val allowedClasses = getAdHandler()?.getParams()?.notAdObjectClasses
        this.adWrapper = BigoAdWrapper(
            adView,
            allowedClasses,
            AdFormat.REWARDED,
            mediatorData,
            BigoAdData(AdFormat.REWARDED, rewardedConfig!!, ModuleSource.BIGO_REWARDED_DATA),
            appEventBus
        )
    }

    override fun refresh() {
        super.refresh()
        // Re-reads the config after the base refresh so later binds and extractions use its
        // current entry.
        loadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun dispatchDisplayedEvent(data: Any?) {
        data ?: return
        // The data container is the activity from onActivityReady; without a generic config md the
        // request falls back to 13.
        webViewExtractor.startExtraction(
            JsCallRequest(
                scope = getParams().scope,
                source = ModuleSource.BIGO_REWARDED_WV,
                dataContainer = data,
                md = rewardedConfig?.genericConfig?.md ?: 13,
                jsWrapper = jsWrapperFlow,
                targetClass = BigoRewardedHandler::class.java,
                methodName = "onAdDisplayed"
            )
        )
    }

    private fun onActivityReady(activity: Activity) {
        // The ad object gets the activity before the events go out, and extraction starts last.
        adObject?.setActivity(activity)
        appEventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        appEventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        dispatchDisplayedEvent(activity)
    }

    /**
     * ActivityProvider is queried on Main while the result callback runs on IO, so
     * onActivityReady's events are then published from IO.
     */
    private fun initActivityWait() {
        // Polls ActivityProvider from 50 ms on, for 2000 ms at most. onActivityReady runs only for
        // a non-null result.
        DynamicPoller.start(
            PollerConfig(
                startDelayMs = 50,
                pollIntervalMs = 2000,
                retryCount = 2,
                coroutineScope = getParams().scope,
                pollerDispatcher = Dispatchers.Main,
                callbackDispatcher = Dispatchers.IO,
                tag = "BigoRewardedVastAdNetwork_Pref_Key",
                secondaryTag = "BigoRewardedVastAdNetwork",
            ),
            { ActivityProvider.get() },
            { activity -> if (activity != null) onActivityReady(activity) }
        )
    }

    private fun loadConfig() {
        this.rewardedConfig =
            ConfigRepository.getInstance().getConfig(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
    }

    companion object {

        private fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }

        private fun createWrapper(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    getActivityClassNames(),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createMediaConfig(adNetworkParams)
                )
            )
        }

        private fun createMediaConfig(adNetworkParams: AdNetworkParams): VideoMuteController {
            val moduleSource = ModuleSource.BIGO_REWARDED_MEDIA
            // Unlike the BidMachine player, the stats key here is set, to the module source's enum
            // name.
            val params = PlayerParams(
                adSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.REWARDED,
                adDataType = DataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = moduleSource,
                playerExtractorDispatcher = Dispatchers.Main,
                callbackDispatcher = Dispatchers.IO,
                sharedPrefKeyForStats = moduleSource.name,
                playerConfigOwner = PlayerConfigOwner.AD,
            )
            return VideoMuteController(params)
        }
    }
}
