package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Rewarded adapter for AdSdk.PANGLE. The FeatureManager is built in the companion because the
 * superclass argument is evaluated before any instance state exists.
 */
class PangleRewardedAdapter(adNetworkParams: AdHolder) :
    AdNetworkAdapter(adNetworkParams, createAdParams(adNetworkParams)) {

    private var pangleConfig: PangleRewardedConfig? = null

    /** The handler's data holder, as Pangle's own. */
    private var adAdapterData: AdAdapterData?
        get() = adObject as? AdAdapterData
        set(value) {
            adObject = value
        }

    init {
        // Config is loaded before setup so that prepareAd and setAdData, which read pangleConfig,
        // see it from the first ad.
        loadConfig()
        setup(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
        )

    }

    fun prepareAd(adObject: Any?, refId: String?): Any? {
        // The markup location comes from the config's jsonMD. A null fetch result adds nothing to
        // contentCollector.
        MarkupFetcher.fetch(
            adObject, pangleConfig?.getJsonDetails()?.jsonMD
        ) {
            it?.let { jsWrapperFlow.track(it) }
        }

        return adObject
    }

    /** The ad's markup goes to the tracker before the base handling posts the load. */
    override fun onAdLoaded(adObject: Any?) {
        prepareAd(adObject, null)
        super.onAdLoaded(adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(getParams().getMediatorData().getReferent())
        eventBus.post(AdEvent.ON_AD_DISPLAYED, adObject)

        // An Activity passed as the ad object wins; otherwise the current activity is used, which
        // may be null.
        val activity = if (adObject is Activity) adObject else ActivityProvider.getCurrentActivity()

        // The adapter data learns the activity before any listener receives the display events
        // below.
        adAdapterData?.onActivityDisplayed(activity)

        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        // The WebView is searched from the activity's root view. A null activity passes null to
        // the finder.
        WebViewFinder.find(activity?.window?.decorView?.rootView)?.let {
            jsWrapperFlow.attach(it)
        }
    }

    override fun refresh() {
        // The base refresh runs first, then the config is reloaded so the next ad uses current
        // settings.
        super.refresh()
        loadConfig()
    }

    override fun bindAd(adObject: Any?, adInfo: AdContainer) {
        // A null adInfo keeps the previous adAdapterData.
        if (adInfo == null) return
        // Without a config, adAdapterData is set to null rather than kept.
        adAdapterData = pangleConfig?.let {
            AdAdapterData(
                adInfo = adInfo,
                dataSource = AdDataSource.REWARDED_AD_JSON,
                adFormat = AdFormat.REWARDED,
                dataParser = PangleAdDataParser(
                    it,
                    ReflectionId.PANGLE_JSON_REWARDED_DATA,
                    ReflectionId.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    AdFormat.REWARDED
                ),
                supportedActivities = getAdHandler()?.getParams()?.notAdObjectClasses,
                eventBus = eventBus
            )
        }
    }

    fun convertData(adObject: Any?): Any? {
        return adObject
    }

    fun getJsonData(data: Any): JSONObject? {
        // The result depends only on the metadata extractor of adAdapterData. It is null when the
        // extractor is missing or its data is not a JSONObject.
        val metaData = adAdapterData?.getMetaDataExtractor()?.data
        return metaData as? JSONObject
    }

    private fun loadConfig() {
        // The registry must hold a PangleRewardedConfig for this key. The hard cast throws
        // otherwise, including on null.
        pangleConfig =
            AdSdkRegistry.getInstance()
                .getConfig(AdSdk.PANGLE, AdFormat.REWARDED) as PangleRewardedConfig
    }

    companion object {

        private fun createPlayerParams(adNetworkParams: AdHolder): VideoPlayerAdapter {
            // JSON rewarded player: the default dispatcher handles computation and the IO
            // dispatcher handles blocking work.
            val pangleJsonRewardedParams = PlayerParams(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                DataType.JSON,
                adNetworkParams.scope,
                ReflectionId.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.IO,
                null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return VideoPlayerAdapter(pangleJsonRewardedParams)
        }

        private fun createAdParams(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    adSdk = AdSdk.PANGLE,
                    notAdObjectClasses = getActivityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    adConfig = createPlayerParams(adNetworkParams),
                    scope = adNetworkParams.scope,
                )
            )
        }

        // Pangle activities that may host the rewarded ad
        private fun getActivityClassNames(): List<String> {
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
            )
        }
    }
}
