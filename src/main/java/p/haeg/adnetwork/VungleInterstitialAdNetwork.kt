/*
 * Adapts Vungle interstitials to `AdNetworkAdapter`, built with a `FeatureManager` that lists the
 * Vungle activity class. When an ad is displayed, it posts display events, tells the ad adapter
 * which activity is showing, and looks for the ad's WebView. If no WebView is found at once, it
 * polls for one using the shared poller config. `initMediatorData` binds a `VungleAdAdapter` to
 * the mediator data, and `bindAd` routes to it as well. The config lives in the companion, so all
 * instances share it; it is loaded when the companion initialises and reloaded on each `onReset`.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleInterstitialAdNetwork(
    adNetworkParams: AdHolder
) : AdNetworkAdapter(
    adNetworkParams,
    buildAdapterConfig(adNetworkParams)
) {
    init {
        initAdapter(adNetworkParams.getAdView(), adNetworkParams.getMediatorData(), null)
    }

    override fun resolveAdObject(adView: Any?): Any? = null

    override fun handleOnAdDisplayed(adObject: Any?) {
        setReferent(getAdNetworkParams().getMediatorData().getReferent())
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adObject)
        // A displayed object that is itself an `Activity` is used directly; otherwise the current
        // activity from `ActivityProvider` is taken.
        val activity = when {
            adObject is Activity -> adObject
            else -> ActivityProvider.getCurrentActivity()
        }
        // The `ON_AD_DISPLAYED` event is already posted at this point, and the adapter hears of
        // the activity before `ON_AD_ACTIVITY_DISPLAYED` is posted.
        adAdapter?.onActivityDisplayed(activity)
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

        // Try primary WebView detection
        val webView = WebViewFinder.findWebView(activity)
        // Polling starts only when `adConfig` and its poller config are both non-null; otherwise a
        // failed first lookup ends detection.
        if (webView != null) {
            eventDispatcher.onWebViewDetected(webView)
        } else {
            // Fall back to polling for the WebView with the configured poller settings
            adConfig?.getDynamicPollerConfig()?.let { dynamicPollerConfig ->
                DynamicPoller.startPolling(
                    pollerConfig = PollerConfig(
                        dynamicPollerConfig.getInitialDelayMS(),
                        dynamicPollerConfig.getTimeoutMS(),
                        dynamicPollerConfig.getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        DMP_PREF_KEY,
                        "VungleInterstitialJsonAdNetwork"
                    ),
                    detector = {
                        WebViewFinder.findWebView(activity)
                    },
                    onWebViewFound = {
                        eventDispatcher.onWebViewDetected(it)
                    }
                )
            }
        }
    }

    override fun bindAd(adView: Any?, ad: AdContainer) = initMediatorData(adView, ad)

    /**
     * The result string is ignored, and the ad object is returned unchanged.
     */
    override fun processResult(adObject: Any?, result: String?): Any? = adObject

    override fun onReset() {
        super.onReset()
        // Reloads the config after the base reset, so later displays use the registry's current
        // Vungle interstitial entry.
        loadConfig()
    }

    override fun initMediatorData(mediatorData: Any?, adContainer: AdContainer?) {
        // If either argument is null, the existing `adAdapter` is kept as it is.
        if (mediatorData == null) return
        if (adContainer == null) return

        // The `as` cast throws `ClassCastException` when the metadata extractor is not a
        // `VungleAdMediatorData`.
        this.adAdapter = VungleAdAdapter(
            mediatorData,
            featureManager.params?.getOverlayClassNames(),
            adContainer,
            AdFormat.INTERSTITIAL,
            getAdDataProvider().getMetaDataExtractor() as VungleAdMediatorData,
            getEventBus()
        )
    }

    override fun extractJsonData(mediatorData: Any): JSONObject? {
        // Null when there is no adapter or extractor, or when the extracted data is not a
        // `JSONObject`.
        val result = adAdapter?.getExtractor()?.getData()
        return result as? JSONObject
    }

    companion object {
        private const val DMP_PREF_KEY = "VungleInterstitialJsonAdNetwork_dmp_pref_key"

        /**
         * Shared by all instances; `handleOnAdDisplayed` reads it for the poller settings.
         */
        var adConfig: VungleInterstitialConfig? = null

        /**
         * A companion function, because its result is needed as a superclass constructor argument
         * before the instance exists.
         */
        fun buildAdapterConfig(adNetworkParams: AdHolder): FeatureManager {
            val config = AdDataParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.VUNGLE,
                listOf("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorData().getAdSdkOrigin(),
                adNetworkParams.getMediatorData().getPlacementId(),
                null
            )
            return FeatureManager(config)
        }

        init {
            loadConfig()
        }

        fun loadConfig() {
            // The registry is looked up by the Vungle SDK and the interstitial format.
            val config = AdSdkRegistry.getInstance().getConfig(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
            // Stays null when the registry entry is not an VungleInterstitialConfig.
            adConfig = config as? VungleInterstitialConfig
        }
    }
}
