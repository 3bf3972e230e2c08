/*
 * Wraps a mediated interstitial for AdSdk.PANGLE. The superclass receives a FeatureManager built
 * from the shared params and a JSON video-player adapter, and the instance then loads its registry
 * config and sets up ad data. On load, markup is fetched with the config's metadata and given to
 * the web view tracker before the base class handles the load. On display, the user-consumed check
 * runs, display events are posted and the shown activity's web view is tracked. bindAd builds its
 * parser-backed data holder from pangleConfig, so the config must be loaded first, and reset
 * reloads it.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleInterstitialAdapter constructor(
    adNetworkParams: AdNetworkParams
) : BaseMediatedAdapter(adNetworkParams, createAdRequest(adNetworkParams)) {

    /**
     * Set from the registry by loadPangleConfig, in init and again on reset; bindAd stores no data
     * holder while it is null.
     */
    var pangleConfig: PangleInterstitialConfig? = null

    /** The handler's data holder, as Pangle's own. */
    private var adData: AdAdapterData?
        get() = adObject as? AdAdapterData
        set(value) {
            adObject = value
        }

    /**
     * The config is loaded first, so pangleConfig is already set when the ad data is initialised.
     */
    init {
        loadPangleConfig()
        initAdData(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        /**
         * A getter, so each read builds a new list of nine full-screen activity class names;
         * createAdRequest passes them to AdDataParams.
         */
        val fullScreenActivityClassNames: List<String>
            get() = listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
            )

        /**
         * Lives in the companion because it is evaluated in the superclass constructor call,
         * before the instance exists; everything it needs comes from the params.
         */
        private fun createAdRequest(adNetworkParams: AdNetworkParams): FeatureManager {
            val dataParams = AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PANGLE,
                fullScreenActivityClassNames,
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerParams(adNetworkParams)
            )
            return FeatureManager(dataParams)
        }

        /**
         * Describes a JSON-typed interstitial player; apart from adDataType, the optional values
         * given here equal the PlayerParams defaults.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams): VideoPlayerAdapter {
            val playerParams = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = DataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.IO,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return VideoPlayerAdapter(playerParams)
        }
    }

    /**
     * Returns adObject unchanged; the markup comes through the callback, and only non-null markup
     * reaches webViewTracker.track.
     */
    fun prepareAdData(adObject: Any?, sdk: String?): Any? {
        MarkupFetcher.fetch(adObject, pangleConfig?.jsonDetails?.jsonMD) { markup ->
            markup?.let {
                webViewTracker.track(markup)
            }
        }
        return adObject
    }

    fun processAdObject(adObject: Any?): Any? {
        return adObject
    }

    /** The ad's markup goes to the tracker before the base handling posts the load. */
    override fun onAdLoaded(adObject: Any?) {
        prepareAdData(adObject, null)
        super.onAdLoaded(adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        // The user-consumed check runs before any display event is posted.
        notifyUserConsumed(getParams().getMediatorData().getReferent())
        eventBus.post(AdEvent.ON_AD_DISPLAYED, adObject)
        (if (adObject is Activity) adObject else getCurrentActivity()).let {
            registerActivity(it)
            eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, it)
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
            val rootView = it?.window?.decorView?.rootView
            // The web view is searched under the activity's decor root view, and the result goes
            // to the tracker whether or not one is found.
            val webView = WebViewFinder.find(rootView)
            webViewTracker.trackWebView(webView)
        }
    }

    override fun bindAd(
        adObject: Any?,
        adContainer: AdContainer
    ) {
        adContainer?.let {
            // The holder pairs the container with a parser that has a primary and an alternative
            // interstitial data reference; it is stored into adObject through adData, and becomes
            // null when no config is loaded.
            adData = pangleConfig?.let { config ->
                AdAdapterData(
                    adInfo = adContainer,
                    dataSource = AdDataSource.INTERSTITIAL_AD_JSON,
                    adFormat = AdFormat.INTERSTITIAL,
                    dataParser = PangleAdDataParser(
                        pangleConfig = config,
                        dataRefId = ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                        alternativeDataRefId = ReflectionId.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                        adFormat = AdFormat.INTERSTITIAL,
                    ),
                    supportedActivities = getAdHandler()?.getParams()?.notAdObjectClasses, eventBus = eventBus
                )
            }
        }
    }

    /**
     * Reads the parsed result from the stored holder; yields null when no holder is bound or when
     * the data is not a JSONObject.
     */
    fun getAdData(data: Any): JSONObject? {
        return adData?.adDataResult?.data as? JSONObject
    }

    override fun reset() {
        super.reset()
        // Reloaded after the base reset, so the next ad uses the registry's current entry.
        loadPangleConfig()
    }

    /**
     * Replaces pangleConfig with the registry's entry for the PANGLE interstitial format.
     */
    fun loadPangleConfig() {
        pangleConfig =
            AdSdkRegistry.getInstance().getAdapter(
                AdSdk.PANGLE,
                AdFormat.INTERSTITIAL
            ) as PangleInterstitialConfig
    }

}
