/*
 * Wraps a mediated AdColony rewarded ad so it can be watched once it is shown. The companion
 * builds the feature parameters that go to the superclass. The init block then loads the rewarded
 * config and passes the ad to initAd. bindAd wraps the raw ad in an AdColonyAdapter handler, which
 * becomes adObject. On display, the handler receives the current activity. The
 * AdColonyInterstitial is then found inside the ad by reflection, and a DynamicPoller runs
 * AdColonyWebViewSupplier; its onSuccess either attaches the JS wrapper to the webview or reports
 * the webview as missing. config and handler are lateinit and read by later callbacks, so
 * loadConfig and bindAd must run before those callbacks.
 */
package p.haeg.adnetwork

import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Adapter for launch mediated AdColony RewardedAd ad implementation
 *
 * adNetworkParams The parameters of the mediated AdColony ad.
 */
class AdColonyRewardedAdapter(adNetworkParams: AdHolder) : AdNetworkWrapperBase(adNetworkParams, buildParams(adNetworkParams), false) {
    /**
     * Set by loadConfig from init. The poller settings, the reflection indices and the webview
     * supplier all read it, and reading it before it is assigned throws.
     */
    lateinit var config: AdColonyRewardedConfig

    /** What the handler knows of the loaded ad. */
    lateinit var handler: AdColonyAdapter

    companion object {
        /**
         * Lives in the companion because it is evaluated as a superclass constructor argument,
         * before this instance exists, so it can use only the holder passed in.
         */
        fun buildParams(adNetworkParams: AdHolder): FeatureManager {
            val dataParams = AdDataParams(
                eventBus = adNetworkParams.eventBus,
                adContext = adNetworkParams.scope,
                adSdk = AdSdk.ADCOLONY,
                explicitActivities = listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                adFormat = AdFormat.REWARDED,
                mediaAdSdk = adNetworkParams.mediatorData.adSdkOrigin,
                placementId = adNetworkParams.mediatorData.placementId
            )
            return FeatureManager(dataParams)
        }
    }

    init {
        // Runs before initAd so that config is assigned before any path that reads it.
        loadConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorData, null, null)
    }

    override fun onAdDisplayed(realAd: Any?) {
        super.onAdDisplayed(realAd)
        val currentActivity = ActivityProvider.getCurrentActivity()
        handler.attachActivity(currentActivity)
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // If realAd holds no AdColonyInterstitial under the config's method index, find gives null
        // and no polling starts. The activity attach and the event posted above still happen.
        val adColonyInterstitialAd =
            ReflectionHelper.find(ReflectionId.UNCACHEABLE, AdColonyInterstitial::class.java, realAd, config.objConfig.md)
        adColonyInterstitialAd?.let { adColonyInterstitialAd ->
            val startTime = System.currentTimeMillis()
            val details = config.pollerConfig
            DynamicPoller.start(
                config = DynamicPollerParams(
                    details.initialDelayMS,
                    details.timeoutMS,
                    details.delayMultiplayer,
                    getParams().scope,
                    AdColonyRewardedAdapter::class.java.simpleName,
                    "Adcolony Webview"
                ),
                supplier = AdColonyWebViewSupplier(adColonyInterstitialAd, this),
                onSuccess = { webView ->
                    if (webView != null) {
                        getJsWrapperFlow().attach(webView)
                    } else {
                        // elapsedTime counts from just before the poller started, so it includes
                        // every poll delay; e.g. a start at 10000 ms and a null result at 13500 ms
                        // reports 3500.
                        webViewExtractor.reportMissingWebView(
                            adObject = adColonyInterstitialAd,
                            methodNumber = config.webViewConfig.md,
                            adapter = AdColonyRewardedAdapter::class.java,
                            callerMethod = "onAdDisplayed",
                            elapsedTime = System.currentTimeMillis() - startTime
                        )
                    }
                }
            )
        }
    }

    override fun bindAd(
        adObject: Any?, sf: AdContainer
    ) {
        // Wraps the raw SDK ad together with the package filter, the mediator data and a CidSource
        // keyed to the rewarded config. Assigning adObject afterwards means the base class works
        // with the handler rather than the raw ad.
        handler = AdColonyAdapter(
            realAd = adObject,
            filterModel = getPackageNames(),
            mediatorExtraData = sf,
            rewardedParams = CidSource(
                AdFormat.REWARDED, config, ReflectionId.ADCOLONY_REWARDED_DATA
            ),
            eventBus = eventBus
        )
        this.adObject = handler
    }

    override fun reset() {
        // Delegates to the handler, so calling reset before bindAd throws on the unset lateinit.
        handler.reset()
    }

    override fun onAdLoaded(realAd: Any?) {
        // Tracks the ad unit with reason AD_VALIDATED_ON_DISPLAY. When adUnit is null, nothing is
        // tracked.
        getParams().adUnit?.track(
            ad = getParams().adView,
            adFormat = AdFormat.REWARDED,
            adSdk = AdSdk.ADCOLONY,
            adUnitId = getParams().mediatorData.placementId,
            reason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            timeoutListener = getParams().resource,
            listener = getParams().listener
        )
    }

    fun loadConfig() {
        // The hard cast throws if the repository returns null or a config of a different type.
        config = AdConfigRepository.getInstance().getConfig(AdSdk.ADCOLONY, AdFormat.REWARDED) as AdColonyRewardedConfig
    }

}
