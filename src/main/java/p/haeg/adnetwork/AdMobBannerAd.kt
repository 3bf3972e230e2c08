package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAd(adNetworkParams: AdHolder) :
    AdNetworkAdapter(adNetworkParams, AdMobFactory.createAdMobAdapter(adNetworkParams)) {

    companion object AdMobFactory {
        private fun createAdMobAdapter(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADMOB,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    null
                )
            )
        }
    }

    var admobConfig: AdMobBannerConfig? = null

    init {
        loadAdMobConfig()
        bindAdContent(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractData(adObject: Any?, url: String?): Any? {
        return adDataObserver.getAdAdapter()?.getData()
    }

    override fun setAdContent(adObject: Any?, mediatorExtraData: AdContainer?) {
        // A null ad object is still wrapped; only missing mediator data skips the update.
        if (mediatorExtraData == null) return

        try {
            val adapter = adDataObserver.getAdAdapter()
            adDataHolder = BannerWrapper(
                dataSource = adObject,
                referent = mediatorExtraData,
                ad = adapter as AdMetaDataExtractor<Any>
            )
        } catch (e: Exception) {
            // A failure is only logged, and adDataHolder keeps its earlier value.
            logError(e)
        }

    }

    override fun getDataJson(data: Any): JSONObject? {
        (adDataHolder as? AdLoadCallback2)?.view?.let {
            dataBinder?.bindDataSource(it)
        }
        return adDataHolder?.getDataExtractor()?.getData() as? JSONObject
    }


    override fun reset() {
        super.reset()
        loadAdMobConfig()
    }

    override fun getAdObject(adObject: Any?): Nothing? {
        return null
    }

    override fun onAdLoaded(adObject: Any?) {
        // The flag is set before the base handler runs, so it already reads true there.
        adLoaded = true
        super.onAdLoaded(adObject)
    }

    /**
     * The plain cast throws if the registry has no AdMobBannerConfig for banners; since init calls
     * this, construction would then fail.
     */
    fun loadAdMobConfig() {
        admobConfig = AdSdkRegistry.getInstance()
            .getConfig(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerConfig
    }
}
