package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseMediatedAdapter(adNetworkParams, buildAdParams(adNetworkParams)) {

    private var bannerConfig: BannerConfig3? = null

    init {
        // The config must be loaded before bindAdData, because binding builds adData only from a
        // non-null bannerConfig. Reversing these two calls leaves adData null.
        loadPangleConfig()
        bindAdData(adNetworkParams.adView, adNetworkParams.mediatorExtraData)
    }

    override fun wrapBannerView(adView: Any?, sdk: String?): Any? {
        if (adView == null) return null
        // Without this SDK class present, the PAGBannerAd cast below is not attempted and the view
        // is returned unchanged.
        if (!ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return adView
        }

        // Any view that is not a PAGBannerAd passes through unchanged and emits nothing.
        val bannerAd = adView as? PAGBannerAd

        bannerAd?.let { banner ->
            val webView = ObjectCasts.castView(
                ReflectionId.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java,
                banner.bannerView,
                bannerConfig?.getWebViewDetails()?.jsonMD
            )
            jsWrapperFlow.emit(webView)
        }

        return adView
    }

    override fun bindAdData(adView: Any?, mediatorData: AdContainer?) {
        // Without mediator data, adData keeps whatever value it already had.
        if (mediatorData == null) return
        // adData becomes null when no banner config has been loaded.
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

    override fun extractJson(adObject: Any): JSONObject? {
        val adType = adData?.getAdType()
        // The ad type reaches the listener before the data is read. A null type is not forwarded.
        if (adType != null) dataListener?.setAdType(adType)
        val data = adData?.adapter?.getData()
        // Data of any type other than JSONObject yields null.
        return data as? JSONObject
    }

    override fun resetConfig() {
        super.resetConfig()
        // Fetch bannerConfig again after the base reset so it is not left stale.
        loadPangleConfig()
    }

    companion object {
        /**
         * This runs inside the superclass constructor call, so it must not depend on instance
         * state.
         */
        internal fun buildAdParams(adNetworkParams: AdNetworkParams): FeatureManager {
            val params = AdDataParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                adNetworks = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerParams = buildPlayerParams(adNetworkParams)
            )
            return FeatureManager(params)
        }

        /**
         * Player polling runs on the Default dispatcher and callbacks go to Main.
         */
        internal fun buildPlayerParams(adNetworkParams: AdNetworkParams): ExpressVideoMuter {
            val playerParams = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.BANNER,
                dataType = DataType.JSON,
                coroutineScope = adNetworkParams.scope,
                adReflectionId = ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                configProvider = null,
                playerConfigOwner = PlayerConfigOwner.AD
            )
            return ExpressVideoMuter(playerParams)
        }
    }

    override fun resolveData(adView: Any?): Any? {
        return null
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The player-data event is posted only for native ads with video, after the base load
        // handling.
        if (isUnifiedVideoAd()) {
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, adView)
        }
    }

    private fun isUnifiedVideoAd(): Boolean {
        return adData?.getAdType() == AdDataSource.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    private fun loadPangleConfig() {
        // An entry that is not a BannerConfig3, or no entry at all, makes this cast throw instead
        // of leaving bannerConfig null. That also applies during construction.
        bannerConfig = AdSdkRegistry.instance.getConfig(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig3
    }

}
