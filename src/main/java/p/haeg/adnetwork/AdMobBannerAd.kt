/*
 * Wraps an AdMob banner for the ad-quality engine. The companion factory builds a FeatureManager
 * for AdMob banners from the holder's mediator data, and the base class receives it with a false
 * flag. Construction loads the AdMob banner config from the registry, then passes the holder's
 * view to bindAdWithType. bindAd stores a BannerWrapper over the loader, and getDataJson reads
 * that wrapper's extractor.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAd(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, AdMobFactory.createAdMobAdapter(adNetworkParams), false) {

    companion object AdMobFactory {
        /**
         * Event bus and scope come from the holder, the list argument is empty and the last
         * argument is null; origin SDK and placement id come from the mediator data.
         */
        internal fun createAdMobAdapter(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADMOB,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.getMediatorData().adSdkOrigin,
                    adNetworkParams.getMediatorData().placementId,
                    null
                )
            )
        }
    }

    var admobConfig: AdMobBannerConfig? = null

    /** Whether an ad has loaded into this handler. */
    var adLoaded = false

    /**
     * The config is fetched before the view is bound, so admobConfig is already set when binding
     * starts.
     */
    init {
        loadAdMobConfig()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), null, null)
    }

    fun extractData(adObject: Any?, url: String?): Any? {
        return getParams().loader?.getData()
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: AdContainer?) {
        // Without mediator data nothing is wrapped and adObject keeps its current value.
        if (mediatorExtraData == null) return

        try {
            // A null loader makes the cast below throw, which lands in the catch.
            val adapter = getParams().loader
            this.adObject = BannerWrapper(
                adObject,
                mediatorExtraData,
                adapter as AdBaseAdapter<Any>
            )
        } catch (e: Exception) {
            // A failure is only logged, and adObject keeps its earlier value.
            Logger.logError(e)
        }

    }

    /**
     * The data argument is not read. If the wrapper has a container holding a web view, the JS
     * wrapper flow is attached to it first; the result is null when there is no wrapper or its
     * data is not a JSONObject.
     */
    fun getDataJson(data: Any): JSONObject? {
        adObject?.adContainer?.let {
            WebViewFinder.find(it)?.let { webView -> getJsWrapperFlow().attach(webView) }
        }
        return adObject?.getDataExtractor()?.getData() as? JSONObject
    }


    override fun reset() {
        loadAdMobConfig()
    }

    /**
     * Returns null for any input.
     */
    fun getAdObject(adObject: Any?): Nothing? {
        return null
    }

    override fun onAdLoaded(adObject: Any?) {
        // The flag is set before the base handler posts the load event.
        adLoaded = true
        super.onAdLoaded(adObject)
    }

    /**
     * The cast is unchecked, so a registry value of another type, or null, makes this throw
     * instead of clearing admobConfig.
     */
    fun loadAdMobConfig() {
        admobConfig = AdSdkRegistry.getInstance()
            .getAdapter(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerConfig
    }
}
