/*
 * Wraps a Prebid interstitial. The constructor builds a FeatureManager for the interstitial format
 * and one activity class name, and setup then adds an HtmlDataEnricher. Its config comes from
 * AdNetworkPlayerConfigProvider and is refreshed on destroy. Lifecycle callbacks bind a
 * PrebidBannerAd, pass it the displayed activity and attach the MRAID WebView once the ad has
 * loaded.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdNetwork(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(
        adNetworkParams,
        FeatureManager(
            AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorData.mediatorSdk,
                adNetworkParams.mediatorData.placementId,
                null
            )
        ),
        false
    ), PlayerAdapter {

    private val configLoader = AdNetworkPlayerConfigProvider(adNetworkParams)

    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorData, null, HtmlDataEnricher())
    }

    fun resolvePlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase? {
        return configLoader.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun destroy() {
        super.destroy()
        clearConfig()
    }

    fun getAdConfig(): PrebidConfig {
        return configLoader.getConfig()
    }


    override fun getPlayerConfig(adDataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? =
        resolvePlayerConfig(adDataType, playerConfigOwner)

    /**
     * When the registry returns this object as the adapter, PrebidMetaData's loadConfig reaches
     * configLoader through this override.
     */
    override fun getRepository(): PrebidConfig = getAdConfig()

    fun clearConfig() {
        configLoader.refresh()
    }


    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // An Activity passed as the ad object is used as it is. Any other value falls back to the
        // current activity, which is then both set on the bound ad and posted on the event bus.
        val activity =
            if (adObject is Activity) {
                adObject
            } else {
                ActivityProvider.getCurrentActivity()
            }
        this.adObject?.setActivity(activity)
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun bindAd(adObject: Any?, adContainer: AdContainer?) {
        // The adObject argument is ignored. With no bidding data the bound ad becomes null, and
        // the loader must be a PrebidMetaData or the cast throws.
        this.adObject = adHolder.bidding?.let {
            PrebidBannerAd(
                it,
                getPackageNames(),
                adHolder.loader as PrebidMetaData,
                adContainer,
                null,
                eventBus = eventBus,
            )
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        val details = getAdConfig().getWebViewDetails()

        // Without WebView details in the config, no WebView is attached.
        if (details != null) {
            ReflectionHelper.findFieldWithCallback(
                ReflectionId.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adObject,
                details.md
            ) {
                jsWrapperFlow.attachWebView(it as WebView)
            }
        }
    }

}
