/*
 * Tracks a Yandex rewarded ad whose player data is VAST. ParamsFactory builds the FeatureManager
 * as a constructor argument, watching Yandex's AdActivity through a VAST player adapter. init then
 * loads this instance's RewardedConfig before it initialises the ad. refresh reloads that cache
 * after the base refresh.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class YandexRewardedVastAdapter(adNetworkParams: AdHolder) :
    AdNetworkBase(
        adNetworkParams,
        ParamsFactory.buildParams(adNetworkParams)
    ) {

    var yandexAdCache: RewardedConfig? = null

    init {
        refreshYandexCache()
        this.initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adObj: Any?, mediatorExtraData: AdContainer?) {
        // Returns without binding when the ad or its container is null, so adWrapper keeps its
        // earlier value.
        adObj ?: return
        mediatorExtraData ?: return
        this.adWrapper = YandexNativeAdAdapter(
            adObj,
            getPackageNames(),
            AdFormat.REWARDED,
            mediatorExtraData,
            getAdParams().getExtractor() as AdMetaDataExtractor<Any>,
            getEventBus()
        )
    }

    override fun onAdDisplayed(adObj: Any?) {
        // Consumption is reported before the display events. ON_AD_ACTIVITY_DISPLAYED and
        // ON_AD_PLAYER_DATA_READY both carry the activity, taken from adObj or else the current
        // activity.
        notifyUserConsumed(getNetworkParams().getMediatorExtraData().getReferent())
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adObj)
        val activity = (adObj as? Activity) ?: ActivityProvider.getCurrentActivity()
        this.adWrapper.setActivity(activity)
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun refresh() {
        super.refresh()
        refreshYandexCache()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun refreshYandexCache() {
        // This is null when the repository has no rewarded Yandex config, or has one of another
        // type.
        yandexAdCache = AdConfigRepository.getInstance()
            .getAdNetworkConfig(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedConfig
    }

    companion object ParamsFactory {
        fun buildParams(adNetworkParams: AdHolder): FeatureManager {
            // Called while the superclass arguments are evaluated, so it can use only the holder
            // and no instance state.
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adNetworkSdk = AdSdk.YANDEX,
                    rootClassesPrefixes = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    format = AdFormat.REWARDED,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    placementId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerView = buildAdConfig(adNetworkParams)
                )
            )
        }

        /**
         * Audio track work runs on Main and the data-type check runs on IO, both keyed by the
         * reflection id's name.
         */
        fun buildAdConfig(adNetworkParams: AdHolder): PlayerViewAdapter {
            val reflectionId = ReflectionId.YANDEX_REWARDED_AUDIO_TRACK
            return PlayerViewAdapter(
                PlayerParams(
                    adNetworkSdk = AdSdk.YANDEX,
                    adFormat = AdFormat.REWARDED,
                    playerType = DataType.VAST,
                    scope = adNetworkParams.scope,
                    reflectionId = reflectionId,
                    audioTrackDispatcher = Dispatchers.Main,
                    dataTypeCheckDispatcher = Dispatchers.IO,
                    audioTrackInfo = reflectionId.name,
                    owner = PlayerConfigOwner.AD
                )
            )
        }
    }

}
