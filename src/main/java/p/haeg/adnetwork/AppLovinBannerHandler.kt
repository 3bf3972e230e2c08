package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches a banner that the AppLovin network served: its data holder reads the AppLovin ad's JSON and markup, the
 * trackers find the creative's WebView in the banner view.
 */
class AppLovinBannerHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.APPLOVIN,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    ),
    false
) {
    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), null, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        adObject = AppLovinBannerAd(adView, ad, AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER) as AppLovinBannerConfig)
    }

    /** The data holder reads the banner's ad before the trackers hear of the load. */
    override fun onAdLoaded(adObject: Any?) {
        this.adObject?.onAdLoaded(adObject)
        super.onAdLoaded(adObject)
    }
}
