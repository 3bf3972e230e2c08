/*
 * Connects a BidMachine banner to the ad-monitoring pipeline. The companion builds the
 * FeatureManager that is passed to the base class. Then init fetches the banner object from
 * AdSdkRegistry and binds the ad view. bindAd wraps that object in a BidMachineAdHandler, and
 * refresh looks the object up again. onAdLoaded pulls the banner's WebView out of the loaded ad
 * and attaches the JS wrapper flow to it.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerNetwork(
    adNetworkParams: AdHolder
) : AdNetworkWrapperBase(
    adNetworkParams,
    createRequest(adNetworkParams),
    false
) {

    /**
     * Declared above init so its null initializer runs first; placed below init, it would
     * overwrite the value that init fetched.
     */
    var bannerAd: BidMachineAdObject? = null

    init {
        // Look up the BidMachine banner object in the registry
        findBidMachineAd()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(view: Any?, format: AdContainer) {
        val v = view ?: return
        val f = format ?: return

        // Left null when no banner object was found, which also drops any earlier handler.
        adObject = bannerAd?.let {
            BidMachineAdHandler(
                adView = v,
                vastView = null,
                adFormat = AdFormat.BANNER,
                format = f,
                bidder = BidMachineAdWrapper(AdFormat.BANNER, it),
                hasBidding = getParams().isBidding
            )
        }
    }

    override fun refresh() {
        super.refresh()
        findBidMachineAd()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Hand the banner's WebView to the event handler once it is found
        ObjectCasts.castAndRun(
            ReflectionId.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            ad,
            bannerAd?.webViewConfig?.md
        ) { webView ->
            onWebViewReady(webView as WebView)
        }
    }

    private fun onWebViewReady(webView: WebView) {
        jsWrapperFlow.attach(webView)
    }


    fun findBidMachineAd() {
        bannerAd = AdSdkRegistry.getInstance().getAdObject(
            AdSdk.BID_MACHINE, AdFormat.BANNER
        ) as? BidMachineAdObject
    }

    companion object ParamsFactory {
        /**
         * Lives in the companion because it is evaluated in the superclass constructor call,
         * before any instance member can be used.
         */
        fun createRequest(adNetworkParams: AdHolder): FeatureManager {
            val params = AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BID_MACHINE,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placementId,
                null
            )
            return FeatureManager(params)
        }
    }
}
