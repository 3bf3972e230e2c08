package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BigoInterstitialAdapter2( adNetworkParams: AdHolder ) : AdNetworkWrapperBase(
    adNetworkParams, buildParams( adNetworkParams ), false
) {

    private var bigoConfig: BigoInterstitialConfig? = null

    /**
     * loadConfig runs first; loadAd builds no wrapper while bigoConfig is null.
     */
    init {
        loadConfig()
        initialize(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    companion object {
        private fun activityClassNames() = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity"
        )

        private fun buildParams( adNetworkParams: AdHolder ): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdkType = AdSdk.BIGO_ADS,
                    adClassNames = activityClassNames(),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorVersion = adNetworkParams.mediatorExtraData.mediatorVersion,
                    adConfig = null
                )
            )
        }
    }

    override fun showAd( adObject: Any? ) {
        super.showAd( adObject )

        setAdActivityClassNames( activityClassNames() )

        // Falls back to the current activity when adObject is not an Activity. The result may
        // still be null and is set and posted as is.
        val activity = adObject as? Activity ?: ActivityProvider.currentActivity()
        adWrapper.setActivity( activity )
        eventBus().post( AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity )
    }

    override fun loadAd( adObject: Any?, adContainer: AdContainer? ) {
        adObject ?: return
        adContainer ?: return

        // With no config loaded, adWrapper is left unchanged and no new Bigo wrapper is built.
        bigoConfig?.let { config ->
            adWrapper = BigoAdWrapper(
                adObject = adObject,
                clickViewIds = featureManager()?.params?.adClassNames,
                adFormat = AdFormat.INTERSTITIAL,
                adContainer = adContainer,
                adData = BigoAdData(
                    adFormat = AdFormat.INTERSTITIAL,
                    config = config,
                    viewId = ReflectionId.BIGO_INTERSTITIAL_DATA
                ),
                eventBus = eventBus(),
            )
        }
    }

    override fun reset() {
        super.reset()
        // Reloads the config after reset so the next load reads the repository's latest value.
        loadConfig()
    }

    override fun onAdLoaded( adObject: Any? ) {
        super.onAdLoaded(adObject)

        // md is null when no WebView config exists. Each WebView found is passed to
        // webViewHandler.
        ReflectionHelper.findInstance(
            id = ReflectionId.BIGO_INTERSTITIAL_WV,
            adapterClass = WebView::class.java,
            obj = adObject,
            md = bigoConfig?.webViewConfig?.getMd(),
        ) {
            webViewHandler.onWebViewFound(it)
        }
    }

    private fun loadConfig() {
        // This is a hard cast, so it throws if the repository returns null or a different config
        // type.
        bigoConfig = AdConfigRepository.instance().run {
            getConfig(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL)
        } as BigoInterstitialConfig
    }

}
