package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

internal class AdmobRewardedInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.ADMOB,
            notAdObjectClasses = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.REWARDED_INTERSTITIAL,
            mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
            mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
            adConfig = GamAdConfigHolder(
                PlayerParams(
                    adSdk = AdSdk.ADMOB,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    scope = adNetworkParams.scope,
                    audioTrackEvent = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    tag = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ),
    false
) {
    private var admobConfig: AdMobRewardedInterstitialConfig? = null

    /**
     * Config must be loaded before prepareAdData, because onAdDataPrepared passes admobConfig into
     * the AdDataHolder.
     */
    init {
        loadConfig()
        prepareAdData(
            adNetworkParams.ad,
            adNetworkParams.mediatorExtraData,
            AdContentType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun onShow(adObject: Any?) {
        super.onShow(adObject)
        // The class check runs before AdActivity is referenced, because that reference fails to
        // resolve when the AdMob classes are absent.
        if (ClassAvailability.isAvailable("com.google.android.gms.ads.AdActivity")) {
            // poller stays null when there is no activity config or when initPollers returns null.
            var poller: Any? = null
            // The current activity is read once and used both by the tracker and by the fallback
            // below.
            val activity = ActivityProvider.getCurrentActivity()
            admobConfig?.activityTrackerConfig?.let { adActivityConfig ->
                poller =
                    AdActivityTracker(
                        adActivityConfig,
                        admobConfig?.videoActivityTrackerConfig,
                        admobConfig?.foregroundActivityTrackerConfig,
                        adContext.scope,
                        eventBus,
                        metaDataBridge
                    ).initPollers(
                        activity,
                        AdmobRewardedInterstitialAdapter::class.java.simpleName + "_activity",
                        AdmobRewardedInterstitialAdapter::class.java.simpleName + "_exoplayer"
                    )
            }
            // Only when no poller was started is the activity reported directly, and only if it is
            // an AdActivity.
            if (poller == null && activity is AdActivity) {
                metaDataBridge.setActivity(activity)
                eventBus.post(
                    AdEvent.ON_AD_ACTIVITY_DISPLAYED,
                    activity
                )
            }
        }
    }

    override fun onAdLoaded(loaded: Any?) {
        super.onAdLoaded(loaded)
        // admobConfig must already be loaded, or the !! throws. The md is resolved for
        // AdFormat.REWARDED and for the mediation SDK of the current metaDataBridge.
        ReflectionHelper.findFieldWithCallback(
            reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            fieldType = WebView::class.java,
            instance = loaded,
            md = admobConfig!!.genericConfig.getActualMd(metaDataBridge.getMediationSdk(), AdFormat.REWARDED),
            callback = {
                notifyWebViewLoaded(this@AdmobRewardedInterstitialAdapter, it as WebView)
            }
        )
    }

    override fun onAdDataPrepared(data: Any?, mediator: AdContainer?) {
        metaDataBridge = AdDataHolder(
            ad = data,
            psFeeds = getFeatureManager()?.getParams()?.notAdObjectClasses,
            mediatorData = mediator,
            adConfig = admobConfig,
            reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_JSON,
            eventBus = eventBus
        )
    }

    /**
     * Reloads the config, then pushes it into metaDataBridge so the holder reads the new values.
     */
    override fun onDestroy() {
        loadConfig()
        metaDataBridge.refreshConfig()
    }

    /**
     * The registry must return an AdmobRewardedInterstitialConfig; any other value, including
     * null, makes the cast throw.
     */
    private fun loadConfig() {
        admobConfig =
            AdSdkRegistry.getInstance()
                .getConfig(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL) as AdMobRewardedInterstitialConfig
    }

    companion object {
        fun notifyWebViewLoaded(
            loader: AdmobRewardedInterstitialAdapter,
            webView: WebView
        ) {
            loader.jsWrapperFlow.addWebView(webView)
        }
    }
}
