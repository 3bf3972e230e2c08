/*
 * Tracks interstitial ads from the Unity ad SDK when they are shown through a mediator. The
 * companion builds the FeatureManager passed to the superclass from fixed values (SDK, format,
 * activity class name, a video volume tracker) plus the mediator data. It also keeps one
 * currentConfig shared by all instances, loaded from AdConfigRepository when the class is loaded
 * and again after each release. bindAd builds a UnityAdAdapter that becomes adObject. onAdShown
 * then posts display events, passes the activity to that handler and starts JSON extraction from
 * the activity.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class UnityInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseMediatedAdapter(
    adNetworkParams, createAdNetworkParams(adNetworkParams)
) {


    /**
     * Runs after the superclass constructor, which already received the FeatureManager built by
     * createAdNetworkParams.
     */
    init {
        setupUCL(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }


    companion object {
        @JvmField
        var currentConfig: UnityInterstitialConfig? = null

        fun createAdNetworkParams(adNetworkParams: AdNetworkParams): FeatureManager {

            val adStackParams = adNetworkParams.eventBus
            val adObject = adNetworkParams.scope
            val adNetworkSdk = AdSdk.UNITY
            // This activity class name is handed to AdDataParams as the network classes to
            // recognise.
            val adNetworkClasses = listOf("com.unity3d.services.ads.adunit.AdUnitActivity")

            val adFormat = AdFormat.INTERSTITIAL
            val adNetworkFormat: AdSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val adUnitId: String? = adNetworkParams.mediatorExtraData.adUnitId
            val adConfig = createAdConfig(adNetworkParams)
            return FeatureManager(
                AdDataParams(
                    adStackParams,
                    adObject,
                    adNetworkSdk,
                    adNetworkClasses,
                    adFormat,
                    adNetworkFormat,
                    adUnitId,
                    adConfig,
                )
            )
        }

        /**
         * Runs once when the class is loaded, so currentConfig is filled before any instance
         * exists.
         */
        init {
            loadConfig()
        }

        fun loadConfig() {
            val adNetworkConfig = AdConfigRepository.getInstance().getConfig(
                AdSdk.UNITY, AdFormat.INTERSTITIAL
            )
            setConfig(adNetworkConfig as UnityInterstitialConfig)
        }

        fun setConfig(config: UnityInterstitialConfig?) {
            setCurrentConfig(config)
        }

        @JvmStatic
        fun setCurrentConfig(config: UnityInterstitialConfig?) {
            currentConfig = config
        }


        fun createAdConfig(adNetworkParams: AdNetworkParams): PlayerTracker {
            return UnityVideoVolumeTracker(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                    DataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }
    }


    /** The Unity data holder createMetaDataExtractor builds. */
    private var adHandler: UnityAdAdapter? = null

    /**
     * createMetaDataExtractor must run first, because it sets adHandler; if it returns early,
     * adObject takes whatever adHandler already held.
     */
    override fun bindAd(adView: Any?, ad: AdContainer) {
        createMetaDataExtractor(adView, ad)
        adObject = adHandler
    }

    /**
     * Reloading after release lets later instances see the repository's current configuration.
     */
    override fun release() {
        super.release()
        loadConfig()
    }

    override fun adaptObject(adObject: Any?, identifier: String?): Any? {
        return adObject
    }

    override fun resolveAdView(adObject: Any?): Any? {
        return null
    }

    /**
     * Nothing is built when either argument is null; the ad data is cast to
     * UnityInterstitialMetaDataExtractor.
     */
    override fun createMetaDataExtractor(adObject: Any?, adContainer: AdContainer?) {
        if (adObject == null) return
        if (adContainer == null) return
        val adaptedAdSdk: List<String>? =
            getEnvironment()?.params?.getAdaptedAdSdkClasses()
        val adData = getAdInfo().getAdData() as UnityInterstitialMetaDataExtractor
        adHandler = UnityAdAdapter(
            adObject,
            adaptedAdSdk, adContainer, adData, getEventBus()
        )
    }

    /**
     * Requires an earlier bindAd to have built adHandler; the activity is adObject itself when it
     * is an Activity, otherwise the one ActivityProvider returns.
     */
    override fun onAdShown(adObject: Any?) {
        applyMediatorData(getParams().mediatorExtraData.mediatorData)
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adObject)
        val activity = if (adObject is Activity) adObject else ActivityProvider.getActivity()
        adHandler!!.onActivityDisplayed(activity)
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        notifyAdDisplayed(activity)
    }

    /**
     * Skipped when there is no activity; with no loaded config the task gets 0 as its jsonMD
     * value.
     */
    fun notifyAdDisplayed(activity: Any?) {
        if (activity == null) return
        getIdentifier().startExtraction(
            JsonExtractionTask(
                getParams().scope,
                ReflectionId.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                activity,
                currentConfig?.webViewConfig?.jsonMD ?: 0,
                jsWrapperFlow,
                UnityInterstitialAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }


    /**
     * Null when no handler exists or its extractor data is not a JSONObject.
     */
    override fun getJsonData(data: Any): JSONObject? {
        return adHandler?.getExtractor()?.getData() as? JSONObject
    }
}
