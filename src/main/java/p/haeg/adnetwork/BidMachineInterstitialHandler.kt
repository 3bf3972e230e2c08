/*
 * Handles a BidMachine interstitial from load to display. It reads the BidMachine interstitial
 * config at creation and again on refresh. It binds the ad into an AdContentLoader built over the
 * params' loader. At both load and display it asks the web view extractor for the ad's web view.
 * On load, finding no web view makes the ad unit report the ad as validated on display. On
 * display, the lookup result is ignored, but the activity is set on the loaded content and posted
 * on the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BidMachineInterstitialHandler(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, buildAdParams(adNetworkParams), false) {

    private var bidMachineAdObject: BidMachineAdObject? = null

    init {
        resolveAdapterConfig()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * A callback that ignores the web view it receives, used for lookups whose result is not
     * needed.
     */
    object EmptyWebViewCallback : (WebView?) -> Unit {
        override fun invoke(webView: WebView?) {
            onWebViewReady(webView)
        }

        private fun onWebViewReady(webView: WebView?) {

        }
    }

    override fun onAdDisplayed(adDisplayParams: Any?) {
        super.onAdDisplayed(adDisplayParams)
        // Prefers an activity passed in and otherwise falls back to ActivityProvider's activity. A
        // null activity skips the web view lookup but is still set on the content and posted.
        val displayedActivity = if (adDisplayParams is Activity) {
            adDisplayParams
        } else {
            ActivityProvider.getActivity()
        }
        evaluateOnWebView(
            sourceRef = displayedActivity,
            functionName = "onAdDisplayed",
            callback = EmptyWebViewCallback
        )
        adObject?.setActivity(displayedActivity)
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, displayedActivity)
    }

    /**
     * General entry point of the web view extraction
     */
    private fun evaluateOnWebView(
        sourceRef: Any?,
        functionName: String,
        callback: (WebView?) -> Unit
    ) {
        // With no object to search from, nothing is extracted and the callback is never called.
        sourceRef ?: return
        // The search index comes from the config's web view settings, and is 0 when no config was
        // read.
        webViewExtractor.startExtraction(
            JsCallRequest(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.BID_MACHINE_INTERSTITIAL_WV,
                from = sourceRef,
                index = bidMachineAdObject?.webViewConfig?.md ?: 0,
                jsWrapperFlow = jsWrapperFlow,
                adNetworkClass = BidMachineInterstitialHandler::class.java,
                functionName = functionName,
                callback = callback
            )
        )
    }

    override fun bindAd(
        adView: Any?,
        adMediatorData: AdContainer
    ) {
        adView ?: return
        adMediatorData ?: return
        // Without an AdBaseAdapter loader in the params, no content is bound and adObject stays as
        // it was.
        val adNetworkAdapter = getParams().loader as? AdBaseAdapter<Any> ?: return
        val packageNames = getAdHandler()?.getParams()?.getPackageNames()
        adObject = AdContentLoader(
            ad = adView,
            packageNames = packageNames,
            adFormat = AdFormat.INTERSTITIAL,
            mediaContainer = adMediatorData,
            adNetworkAdapter = adNetworkAdapter,
            eventListener = eventBus
        )
    }

    override fun refresh() {
        super.refresh()
        // Re-reads the config after the base refresh, so a changed config applies to later
        // lookups.
        resolveAdapterConfig()
    }

    override fun onAdLoaded(adResult: Any?) {
        super.onAdLoaded(adResult)
        evaluateOnWebView(
            sourceRef = adResult,
            functionName = "onAdLoaded",
            callback = {
                it ?: run {
                    // Only a lookup that finds no web view reports the ad, with the reason
                    // AD_VALIDATED_ON_DISPLAY, through the ad unit.
                    getParams().adUnit?.track(
                        ad = getParams().adView,
                        adFormat = AdFormat.INTERSTITIAL,
                        adSdk = AdSdk.BID_MACHINE,
                        adUnitId = getParams().mediatorExtraData.placementId,
                        reason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        timeoutListener = getParams().resource,
                        listener = getParams().listener
                    )
                }
            }
        )
    }

    private fun resolveAdapterConfig() {
        // A config of another type, or no config at all, leaves this null.
        bidMachineAdObject = AdConfigRepository.instance().getAdConfig(
            AdSdk.BID_MACHINE,
            AdFormat.INTERSTITIAL
        ) as? BidMachineAdObject
    }

    companion object {

        // Build the ad parameters
        fun buildAdParams(adNetworkParams: AdHolder): FeatureManager {
            // adConfig is left null here because the handler reads its config itself through
            // resolveAdapterConfig.
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    notAdObjectClasses = listOf(
                        "com.explorestack.iab.mraid.MraidActivity",
                    ),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationProvider = adNetworkParams.mediatorExtraData.adSdkOrigin,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    adConfig = null
                )
            )
        }
    }
}
