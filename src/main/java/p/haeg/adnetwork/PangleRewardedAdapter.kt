package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import concurrency.CoroutineDispatchers
import org.json.JSONObject
import util.CollectionUtils

/**
 * Rewarded adapter for AdSdk.PANGLE. The FeatureManager is built in the companion because the
 * superclass argument is evaluated before any instance state exists.
 */
internal class PangleRewardedAdapter(adNetworkParams: AdHolder) :
    AdNetworkAdapter(adNetworkParams, createAdParams(adNetworkParams)) {

    private var pangleConfig: PangleRewardedConfig? = null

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

    override fun prepareAd(adObject: Any?, refId: String?): Any? {
        // The markup location comes from the config's jsonMD. A null fetch result adds nothing to
        // contentCollector.
        MarkupFetcher.fetch(
            adObject, pangleConfig?.getJsonDetails()?.jsonMD
        ) {
            it?.let { contentCollector.addData(it) }
        }

        return adObject
    }

    override fun onAdDisplayed(adObject: Any?) {
        applySettings(getAdSession().getAdConfig().getSettings())
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, adObject)

        // An Activity passed as the ad object wins; otherwise the current activity is used, which
        // may be null.
        val activity = if (adObject is Activity) adObject else ActivityProvider.getCurrentActivity()

        // The adapter data learns the activity before any listener receives the display events
        // below.
        adAdapterData.onActivityDisplayed(activity)

        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        // The WebView is searched from the activity's root view. A null activity passes null to
        // the finder.
        contentCollector.setWebView(
            WebViewFinder.findWebView(activity?.window?.decorView?.rootView)
        )
    }

    override fun refresh() {
        // The base refresh runs first, then the config is reloaded so the next ad uses current
        // settings.
        super.refresh()
        loadConfig()
    }

    override fun setAdData(adObject: Any?, adInfo: AdContainer?) {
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
                supportedActivities = getFeatureManager()?.getParams()?.getActivitiesToMonitor(),
                eventBus = getEventBus()
            )
        }
    }

    override fun convertData(adObject: Any?): Any? {
        return adObject
    }

    override fun getJsonData(data: Any): JSONObject? {
        // The result depends only on the metadata extractor of adAdapterData. It is null when the
        // extractor is missing or its data is not a JSONObject.
        val metaData = adAdapterData.getMetaDataExtractor()?.data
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
                CoroutineDispatchers.defaultDispatcher(),
                CoroutineDispatchers.ioDispatcher(),
                null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return VideoPlayerAdapter(pangleJsonRewardedParams)
        }

        private fun createAdParams(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    adNetworkSdk = AdSdk.PANGLE,
                    activitiesToMonitor = getActivityClassNames(),
                    adFormat = AdFormat.REWARDED,
                    sdkMediator = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorVersion = adNetworkParams.mediatorExtraData.mediatorVersion,
                    playerParams = createPlayerParams(adNetworkParams),
                    scope = adNetworkParams.scope,
                )
            )
        }

        // Pangle activities that may host the rewarded ad
        private fun getActivityClassNames(): List<String> {
            return CollectionUtils.listOf(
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
