/*
 * Tracks a Yandex rewarded ad whose data is read as JSON. The companion builds the FeatureManager,
 * which watches Yandex's AdActivity and uses a JSON player adapter for the audio track. The
 * companion also keeps a shared RewardedConfig from AdSdkRegistry, read when the companion loads
 * and read again on every release. bindAd wraps the ad in a YandexNativeAdAdapter, which later
 * supplies the JSON and holds the activity. onAdDisplayed marks the ad consumed and then posts the
 * display events in order.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class YandexRewardedJsonAdapter(
    adNetworkParams: AdHolder
) : AdNetworkAdapter(
    adNetworkParams,
    createRewardedParams(adNetworkParams)
) {

    companion object {

        /**
         * Shared by all instances, so one adapter's release replaces the config for every other
         * instance.
         */
        private var cachedHelper: RewardedConfig? = null

        fun setHelper(helper: RewardedConfig?) {
            cachedHelper = helper
        }

        /**
         * Runs once, when the companion is first used, so the config is read before the first
         * instance is built.
         */
        init {
            initialize()
        }

        private fun initialize() {
            val config = AdSdkRegistry.instance().getConfig(AdSdk.YANDEX, AdFormat.REWARDED)
            // A missing config, or one that is not a RewardedConfig, leaves the helper null.
            setHelper(config as? RewardedConfig)
        }

        private fun createRewardedParams(adNetworkParams: AdHolder): FeatureManager {
            val eventListener = adNetworkParams.getEventBus()
            val scope = adNetworkParams.getScope()
            val adNetworkSdk = AdSdk.YANDEX
            val packageNames = listOf("com.yandex.mobile.ads.common.AdActivity")
            val adFormat = AdFormat.REWARDED
            val adSdkOrigin = adNetworkParams.getMediatorExtraData().getMediatorSdk()
            val placementId = adNetworkParams.getMediatorExtraData().getAdUnitId()
            val playerConfigProvider = createAudioTrackConfig(adNetworkParams)

            val adDataParams = AdDataParams(
                eventListener = eventListener,
                scope = scope,
                adNetworkSdk = adNetworkSdk,
                packageNames = packageNames,
                adFormat = adFormat,
                adSdkOrigin = adSdkOrigin,
                placementId = placementId,
                playerConfigProvider = playerConfigProvider,
            )
            return FeatureManager(adDataParams)
        }

        private fun createAudioTrackConfig(
            adNetworkParams: AdHolder
        ): PlayerViewAdapter {
            val reflectionId = ReflectionId.YANDEX_REWARDED_AUDIO_TRACK
            // Positionally this matches the Vast adapter's named PlayerParams call, with
            // DataType.JSON in place of VAST: the audio track runs on Main and the data-type check
            // on IO.
            return PlayerViewAdapter(
                PlayerParams(
                    AdSdk.YANDEX,
                    AdFormat.REWARDED,
                    DataType.JSON,
                    adNetworkParams.getScope(),
                    reflectionId,
                    Dispatchers.Main,
                    Dispatchers.IO,
                    reflectionId.name,
                    PlayerConfigOwner.AD,
                )
            )
        }
    }

    init {
        initAdData(
            adNetworkParams.getAdView(),
            adNetworkParams.getMediatorExtraData(),
            null
        )
    }

    override fun bindAd(adData: Any?, adContainer: AdContainer?) {
        // Nothing is bound when either the ad or its container is null, and adDataHolder keeps
        // whatever it held before.
        adData?.let { ad ->
            adContainer?.let {
                adDataHolder = YandexNativeAdAdapter(
                    ad = ad,
                    psFeeds = getAdHandler()?.getParams()?.getPackageNames(),
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = it,
                    extractor = getParams().getLoader() as AdMetaDataExtractor<Any>,
                    eventBus = getEventListener()
                )
            }
        }
    }

    fun resolveAdObject(adObject: Any?, s: String?): Any? {
        return adObject
    }

    fun extractMetaData(adView: Any?): Any? {
        return null
    }

    override fun extractJsonData(data: Any): JSONObject? {
        // The JSON comes from the adapter bound in bindAd, not from data. It is null before
        // binding, or when the adapter's data is not a JSONObject.
        return adDataHolder?.getAdAdapter()?.getData() as? JSONObject
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(adObject: Any?) {
        // The referent is marked consumed before any display event is posted. The activity then
        // comes from adObject, or from the current activity when adObject is not one.
        notifyUserConsumed(getNetworkParams().getMediatorExtraData().getReferent())
        getEventListener().post(AdEvent.ON_AD_DISPLAYED, adObject)
        val activity = adObject as? Activity ?: ActivityProvider.getActivity()
        adDataHolder.setActivity(activity)
        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventListener().post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun release() {
        super.release()
        // Rereads the shared config after the base release, so later instances see the registry's
        // current value.
        Companion.initialize()
    }

}
