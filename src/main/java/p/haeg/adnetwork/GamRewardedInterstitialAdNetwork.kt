package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Superclass arguments are built inline because no instance state exists yet. Only Google's
 * AdActivity is tracked as the full-screen class.
 */
class GamRewardedInterstitialAdNetwork(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter(
        adNetworkParams = adNetworkParams,
        adDataWrapper =
            FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.GAM,
                    adActivityClassNames =
                        listOf(
                            "com.google.android.gms.ads.AdActivity",
                        ),
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    sdkAdData = adNetworkParams.mediatorExtraData.mediatorSdk,
                    sdkAdDataJsonObject = adNetworkParams.mediatorExtraData.sdkAdDataJson,
                    mediaConfig =
                        GamAdConfigHolder(
                            PlayerParams(
                                adSdk = AdSdk.GAM,
                                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                                scope = adNetworkParams.scope,
                                moduleSource = ModuleSource.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                                ownerName =
                                    ModuleSource.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(),
                            ),
                        ),
                ),
            ),
        isUsingMediatorPlayer = false,
    ) {
    private var gamConfig: GamRewardedInterstitialConfig? = null

    init {
        loadConfig()
        setDefaultData(
            adNetworkParams.mediatorData,
            adNetworkParams.mediatorExtraData,
            AdHtmlType.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    override fun show(any: Any?) {
        // Tracking starts only when AdActivity is on the classpath and the config has an
        // activityTrackerConfig. Labels become, for example,
        // "GamRewardedInterstitialAdNetwork_activity".
        super.show(any)
        if (ClassAvailability.isAvailable("com.google.android.gms.ads.AdActivity")) {
            val tag = GamRewardedInterstitialAdNetwork::class.java.simpleName
            val activityTrackerConfig = gamConfig?.activityTrackerConfig
            if (activityTrackerConfig != null) {
                ActivityTracker(
                    refActivityTracker = activityTrackerConfig,
                    refForegroundActivityTracker = gamConfig?.foregroundActivityTrackerConfig,
                    refVideoActivityTracker = gamConfig?.videoActivityTrackerConfig,
                    scope = adsExecutorScopes.scope,
                    eventBus = appEventBus,
                    metaDataBridge = metaDataBridge,
                ).track(
                    activity = ActivityProvider.get(),
                    fullScreenActivityEventLabel = "${tag}_activity",
                    playerStateEventLabel = "${tag}_exoplayer",
                )
            }
        }
    }

    override fun initAd(adView: Any?, mediatorData: AdContainer?) {
        // Replaces metaDataBridge on every call. The view, data and config are passed on even when
        // null.
        this.metaDataBridge =
            GamRewardedAd(
                adView,
                adWrapperFactory?.params?.adActivityClassNames,
                mediatorData,
                gamConfig,
                AdFormat.REWARDED_INTERSTITIAL,
                ModuleSource.GAM_REWARDED_INTERSTITIAL_JSON,
                appEventBus,
            )
    }

    override fun refresh() {
        // The config is reloaded before the bridge refresh, so the bridge can read the new values.
        loadConfig()
        metaDataBridge.refresh()
    }

    override fun onAdLoaded(adView: Any?) {
        // After the base handling, adView is searched for a WebView, and the one found is handed
        // to adWrapper.
        super.onAdLoaded(adView)
        DataHelper.findView(
            source = ModuleSource.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            rootClass = WebView::class.java,
            dataContainer = adView,
            md = gamConfig?.genericConfig?.getActualMd(metaDataBridge.adSdk(), AdFormat.REWARDED),
            initialViewCallback = ::findWebView,
        )
    }

    private fun loadConfig() {
        // The non-null cast throws if the repository returns null or another type.
        this.gamConfig =
            ConfigRepository.getInstance().getConfig(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

    private fun findWebView(view: WebView) {
        adWrapper.setWebView(view)
    }
}
