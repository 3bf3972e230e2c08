/*
 * Handles a Bigo interstitial: it loads BigoInterstitialConfig before initialize and again after
 * each reset. A bound ad is wrapped in a BigoAdWrapper, and once loaded its WebView is attached to
 * jsWrapperFlow. On show the wrapper gets an activity and ON_AD_ACTIVITY_DISPLAYED is posted. The
 * Bigo activity class names go into the FeatureManager as notAdObjectClasses.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoInterstitialHandler( adNetworkParams: AdHolder ) : AdNetworkWrapperBase(
    adNetworkParams, buildParams( adNetworkParams ), false
) {

    /**
     * Declared before the init block, so its null initializer runs first and the value from
     * loadConfig stays.
     */
    private var bigoConfig: BigoInterstitialConfig? = null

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
                    adSdk = AdSdk.BIGO_ADS,
                    notAdObjectClasses = activityClassNames(),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    adConfig = null
                )
            )
        }
    }

    override fun showAd( adObject: Any? ) {
        super.showAd( adObject )

        // Uses the shown object when it is an Activity, else ActivityProvider's current one; the
        // wrapper receives it before the event is posted.
        val activity = adObject as? Activity ?: ActivityProvider.currentActivity()
        adWrapper.setActivity( activity )
        eventBus().post( AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity )
    }

    override fun bindAd( adObject: Any?, adContainer: AdContainer ) {
        adObject ?: return
        adContainer ?: return

        // No wrapper is made until a config is loaded; adUnitIds takes the handler's
        // notAdObjectClasses, and the container goes in as mediatorExtraData.
        bigoConfig?.let { config ->
            adWrapper = BigoAdWrapper(
                ad = adObject,
                adUnitIds = getAdHandler()?.getParams()?.notAdObjectClasses,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = adContainer,
                extractor = BigoAdData(
                    adFormat = AdFormat.INTERSTITIAL,
                    config = config,
                    dataRefId = ReflectionId.BIGO_INTERSTITIAL_DATA
                ),
                eventBus = eventBus(),
            )
        }
    }

    override fun reset() {
        super.reset()
        loadConfig()
    }

    override fun onAdLoaded( adObject: Any? ) {
        super.onAdLoaded(adObject)

        // The WebView lookup uses the config's webViewConfig index, or null without one, and the
        // lambda receives the match.
        ReflectionHelper.findInstance(
            id = ReflectionId.BIGO_INTERSTITIAL_WV,
            adapterClass = WebView::class.java,
            obj = adObject,
            md = bigoConfig?.webViewConfig?.getMd(),
        ) {
            jsWrapperFlow.attach(it as WebView)
        }
    }

    private fun loadConfig() {
        // A missing or different config throws on the cast.
        bigoConfig = AdConfigRepository.instance().run {
            getConfig(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL)
        } as BigoInterstitialConfig
    }

}
