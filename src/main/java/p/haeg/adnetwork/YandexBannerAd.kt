/*
 * Wraps a Yandex banner for the ad-quality engine. The companion factory builds a FeatureManager
 * for Yandex banners from the holder's mediator extra data and hands it to AdNetworkAdapter.
 * Construction loads the Yandex banner config, then binds the holder's view. bindAd stores a
 * YandexNativeAdAdapter built over the observer's adapter, and getDataJson reads that holder's
 * extractor.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class YandexBannerAd(adNetworkParams: AdHolder) :
    AdNetworkAdapter(adNetworkParams, YandexFactory.createYandexAdapter(adNetworkParams)) {

    companion object YandexFactory {
        fun createYandexAdapter(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.YANDEX,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    null
                )
            )
        }
    }

    var yandexConfig: YandexBannerConfig? = null

    /** Set once the banner has loaded. */
    var adLoaded = false

    /**
     * The config is loaded before the view is bound, so yandexConfig is set when binding starts.
     */
    init {
        loadYandexConfig()
        bindAdContent(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    fun extractData(adObject: Any?, url: String?): Any? {
        return adDataObserver.getAdAdapter()?.getData()
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: AdContainer?) {
        // Both the ad and its mediator data are required; if either is null, adDataHolder keeps
        // its value.
        if (adObject == null) return
        if (mediatorExtraData == null) return

        val adapter = adDataObserver.getAdAdapter()

        // A null adapter makes the extractor cast throw, and this method does not catch it.
        adDataHolder = YandexNativeAdAdapter(
            ad = adObject,
            psFeeds = null,
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            extractor = adapter as AdMetaDataExtractor<Any>,
            eventBus = eventBus
        )
    }

    /**
     * The argument is not read; the result is null when no holder exists or its data is not a
     * JSONObject.
     */
    fun getDataJson(data: Any): JSONObject? {
        return adDataHolder?.getDataExtractor()?.getData() as? JSONObject
    }


    override fun reset() {
        // Base state is reset before the config is fetched again.
        super.reset()
        loadYandexConfig()
    }

    /**
     * Returns null for any input.
     */
    fun getAdObject(adObject: Any?): Any? {
        return null
    }

    override fun onAdLoaded(adObject: Any?) {
        adLoaded = true
        super.onAdLoaded(adObject)
    }

    /**
     * The safe cast leaves yandexConfig null when the registry has no matching config or one of
     * another type.
     */
    fun loadYandexConfig() {
        yandexConfig = AdSdkRegistry.getInstance()
            .getConfig(AdSdk.YANDEX, AdFormat.BANNER) as? YandexBannerConfig
    }
}
