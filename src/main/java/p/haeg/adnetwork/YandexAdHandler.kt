package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handler of Yandex interstitials: the holder's reader takes the ad's fields from the Yandex ad's
 * answer; once the ad shows, the creative's WebView in Yandex's screen is read, and that screen is the
 * one closed when the ad is blocked.
 */
class YandexAdHandler(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, createParams(adNetworkParams)) {

    init {
        adNetworkParams.loader = YandexInterstitialData(
            AdSdkRegistry.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? YandexAdConfig
        )
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), AdDataSource.INTERSTITIAL_AD_JSON, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindAd(adView: Any?, ad: AdContainer) {
        adView ?: return
        adObject = YandexNativeAdAdapter(
            adView, getPackageNames(), AdFormat.INTERSTITIAL, ad, getParams().loader as AdBaseAdapter<Any>, getEventListener()
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        val activity = adObject as? Activity ?: ActivityProvider.getCurrentActivity()
        this.adObject?.setActivity(activity)
        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        getJsWrapperFlow().track(WebViewFinder.find(activity?.window?.decorView))
    }

    companion object {
        private fun createParams(adNetworkParams: AdHolder) = FeatureManager(
            AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.YANDEX,
                listOf(YANDEX_AD_ACTIVITY),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorData().adSdkOrigin,
                adNetworkParams.getMediatorData().placementId,
                null
            )
        )

        const val YANDEX_AD_ACTIVITY = "com.yandex.mobile.ads.common.AdActivity"
    }
}
