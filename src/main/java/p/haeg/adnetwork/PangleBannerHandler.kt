/*
 * Checks a Pangle banner: the companion builds the feature manager with an express-video muter,
 * and the registry's banner config gives the WebView and data lookups. The handler's ad object
 * holds an AdAdapterData with a PangleBannerDataExtractor. On load, the banner's WebView is
 * attached to the JS tracker before the base handling runs, and a player-data event follows for
 * video data. reset reloads the config so later binding uses the current one.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleBannerHandler(adNetworkParams: AdNetworkParams) :
    BaseMediatedAdapter(adNetworkParams, buildAdParams(adNetworkParams)) {

    private var bannerConfig: PangleBannerConfig? = null

    /** The handler's data holder, as Pangle's own. */
    private var adData: AdAdapterData?
        get() = adObject as? AdAdapterData
        set(value) {
            adObject = value
        }

    init {
        // Loaded before binding so that bannerConfig is already set when the ad is bound with the
        // native-banner data source.
        loadPangleConfig()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdDataSource.NATIVE_BANNER_AD, null)
    }

    fun wrapBannerView(adView: Any?, sdk: String?): Any? {
        if (adView == null) return null
        // Without the Pangle SDK, the view is returned untouched and is never cast to PAGBannerAd.
        if (!ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return adView
        }

        val bannerAd = adView as? PAGBannerAd

        // Only a PAGBannerAd is searched: its banner view is cast to a WebView within the
        // configured jsonMD depth, and a WebView that is found is attached to the tracker. The
        // given view is returned either way.
        bannerAd?.let { banner ->
            val webView = ObjectCasts.castView(
                ReflectionId.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java,
                banner.bannerView,
                bannerConfig?.getWebViewDetails()?.jsonMD
            )
            webView?.let { jsWrapperFlow.attach(it) }
        }

        return adView
    }

    override fun bindAd(adView: Any?, mediatorData: AdContainer) {
        if (mediatorData == null) return
        // adData becomes null when no banner config is loaded.
        adData = bannerConfig?.let {
            AdAdapterData(
                mediatorData,
                AdDataSource.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                PangleBannerDataExtractor(it),
                null,
                eventBus
            )
        }
    }

    fun extractJson(adObject: Any): JSONObject? {
        // Reads the JSON the bound extractor holds, not the passed object; the result is null
        // before binding or when the data is not a JSONObject.
        val data = adData?.adapter?.getData()
        return data as? JSONObject
    }

    override fun reset() {
        super.reset()
        loadPangleConfig()
    }

    companion object {
        /**
         * Called from the superclass constructor arguments, before this class's init runs, so it
         * may read only the passed params.
         */
        internal fun buildAdParams(adNetworkParams: AdNetworkParams): FeatureManager {
            val params = AdDataParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                notAdObjectClasses = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
                adConfig = buildPlayerParams(adNetworkParams)
            )
            return FeatureManager(params)
        }

        internal fun buildPlayerParams(adNetworkParams: AdNetworkParams): ExpressVideoMuter {
            // Players are extracted on Default and callbacks run on Main; no preference key is
            // given for the poll statistics.
            val playerParams = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.BANNER,
                adDataType = DataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return ExpressVideoMuter(playerParams)
        }
    }

    fun resolveData(adView: Any?): Any? {
        return null
    }

    override fun onAdLoaded(adView: Any?) {
        // The banner's WebView goes to the tracker before the base handling posts the load.
        wrapBannerView(adView, null)
        super.onAdLoaded(adView)
        if (isUnifiedVideoAd()) {
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, adView)
        }
    }

    private fun isUnifiedVideoAd(): Boolean {
        return adData?.dataSource == AdDataSource.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    private fun loadPangleConfig() {
        // An entry that is not a PangleBannerConfig, or no entry at all, makes this cast throw instead
        // of leaving bannerConfig null. That also applies during construction.
        bannerConfig = AdSdkRegistry.instance.getConfig(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
    }

}
