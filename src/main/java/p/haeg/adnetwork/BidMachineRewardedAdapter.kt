/*
 * Sets up the network handler of a BidMachine rewarded ad. The companion factory builds the
 * FeatureManager passed to AdNetworkBase, with a VAST video player adapter whose polling comes
 * from the stored rewarded config. bindAd wraps an ad and its container in a RewardedVastFeature
 * that reads through the holder's loader. onAdDisplayed then gives that wrapper an activity and
 * posts the display events.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BidMachineRewardedAdapter(
    adNetworkParams: AdHolder,
) : AdNetworkBase(
    adNetworkParams,
    paramsFactory.createAdUnit(adNetworkParams),
) {

    class RewardedParamsFactory {

        fun createAdUnit(
            adNetworkParams: AdHolder
        ) = FeatureManager(
            AdDataParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                notAdObjectClasses = listOf("com.explorestack.iab.vast.activity.VastActivity"),
                adFormat = AdFormat.REWARDED,
                mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
                adConfig = createPlayerConfig(adNetworkParams),
            )
        )

        fun createPlayerConfig(adNetworkParams: AdHolder): VideoPlayerAdapter {
            val filedConfig = AdConfigRepository.getInstance()
            val fieldConfig =
                filedConfig.getAdNetworkConfig(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? BidMachineInterstitialAdObject
            val pollerDetails = fieldConfig?.dynamicPollerConfig

            // Polling is set up only when the stored config is a RewardedInterstitialConfig that has
            // poller details; otherwise pollerConfig is null.
            val pollerCfg = if (fieldConfig != null && pollerDetails != null) {
                // Fields map as named: initialDelayMS becomes the start delay, timeoutMS the poll
                // interval and delayMultiplayer the retry count.
                PollerConfig(
                    startDelayMs = pollerDetails.initialDelayMS,
                    pollIntervalMs = pollerDetails.timeoutMS,
                    retryCount = pollerDetails.delayMultiplayer,
                    coroutineScope = adNetworkParams.scope,
                    callbackDispatcher = Dispatchers.IO,
                    tag = "javaClassBm_Shared_Pref_key",
                    secondaryTag = "javaClass"
                )
            } else {
                null
            }

            // The player is bound to the rewarded media player reflection id; dynamicPollerParams
            // is null when no poller was built above.
            val playerParams = PlayerParams(
                adSdk = AdSdk.BID_MACHINE,
                adFormat = AdFormat.REWARDED,
                adDataType = DataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                playerExtractorDispatcher = Dispatchers.Main,
                callbackDispatcher = Dispatchers.IO,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD,
                dynamicPollerParams = pollerCfg
            )
            return VideoPlayerAdapter(
                playerParams
            )
        }
    }

    companion object {

        val paramsFactory = RewardedParamsFactory()

    }

    init {
        initialize(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(view: Any?, adContainer: AdContainer) {
        if (view == null || adContainer == null) return

        // No wrapper is made unless the loader from getParams() is an AdBaseAdapter; the handler
        // factory sets the holder's loader only when a BidMachineAdObject config exists.
        val adapter = getParams().loader as? AdBaseAdapter<Any> ?: return
        // notAdObjectClasses is null when there is no ad handler or it has no params.
        adWrapper = RewardedVastFeature(
            view,
            getAdHandler()?.getParams()?.notAdObjectClasses,
            AdFormat.REWARDED,
            adContainer,
            adapter,
            eventBus
        )
    }

    override fun onAdDisplayed(activity: Any?) {
        // The mediator data's referent is reported as consumed before any display event is posted.
        notifyUserConsumed(getParams().getMediatorData().getReferent())

        eventBus.postEvent(AdEvent.ON_AD_DISPLAYED, activity)
        // Falls back to ActivityProvider when the argument isn't an Activity, including null.
        val activityForDisplay = activity as? Activity ?: ActivityProvider.getActivity()
        // The wrapper gets the activity before the two events below, so listeners reacting to them
        // find it set.
        adWrapper.setActivity(activityForDisplay)

        eventBus.postEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activityForDisplay)
        eventBus.postEvent(AdEvent.ON_AD_PLAYER_DATA_READY, activityForDisplay)
    }

}
