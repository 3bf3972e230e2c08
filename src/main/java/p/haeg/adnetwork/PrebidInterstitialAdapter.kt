/*
 * Wraps a Prebid interstitial. Init loads the interstitial config and binds the ad view with an
 * HTML enricher. onAdLoaded finds the MRAID WebView by reflection and adds it to jsWrapperFlow,
 * and onAdDisplayed finds the AdInterstitialDialog and posts it on the event bus. Each lookup runs
 * only when the config has the matching section. Closing the ad removes the dialog controller's
 * listener.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

/**
 * The reflection ids drive the WebView and dialog lookups; by default they are the MRAID pair.
 */
internal class PrebidInterstitialAdapter(
    adNetworkParams: AdHolder,
    private val reflectionIds: MediationRefIdParams = MediationRefIdParams(
        ReflectionId.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
        ReflectionId.PREBID_INTERSTITIAL_MRAID_DIALOG
    ),
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            notAdObjectClasses = emptyList(),
            adFormat = AdFormat.INTERSTITIAL,
            mediationProvider = adNetworkParams.mediatorExtraData.mediatorSdk,
            mediationPlacementId = adNetworkParams.mediatorExtraData.adUnitId,
            adConfig = null
        )
    ),
    false
) {

    private val dialogController = PrebidDialogForceCloseHandler(adNetworkParams)
    private var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null

    init {
        loadConfig()
        bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }

    override fun onAdClosed() {
        super.onAdClosed()
        refreshDialog()
    }

    override fun destroy() {
        super.destroy()
        loadConfig()
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // The class check keeps the AdInterstitialDialog reference from running when Prebid's
        // rendering classes are absent.
        if (ClassAvailability.isAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            // Here adObject is the method parameter, not the property, so the dialog is searched
            // for in the displayed object.
            interstitialConfig?.getDialogConfig()?.let { details ->
                ReflectionHelper.findFieldWithCallback(
                    reflectionId = reflectionIds.androidDialog,
                    fieldType = AdInterstitialDialog::class.java,
                    instance = adObject,
                    md = details.md,
                    callback = { notifyDialogDisplayed(this@PrebidInterstitialAdapter, it as? AdInterstitialDialog) }
                )
            }
        }
    }

    override fun onAdLoaded(loaded: Any?) {
        super.onAdLoaded(loaded)
        // The found field is cast hard to WebView before it is added.
        interstitialConfig?.webViewConfig?.let { details ->
            ReflectionHelper.findFieldWithCallback(
                reflectionIds.webView,
                WebView::class.java,
                loaded,
                details.md,
                callback = {
                    jsWrapperFlow.addWebView(it as WebView)
                }
            )
        }
    }

    override fun bindAd(data: Any?, mediator: AdContainer?) {
        // The raw ad is wrapped before the ad object is built. The loader cast throws if the
        // params loader is not PrebidMetaData.
        val metadata = PrebidInAppBidding(data)
        adObject = PrebidBannerAd(
            metaDataHolder = metadata,
            psFeeds = getPackageNames(),
            adapterData = getParams().loader as PrebidMetaData,
            initialViewedResult = null,
            eventBus = eventBus,
            mediatorData = mediator
        )
    }

    private fun refreshDialog() {
        dialogController.removeListener()
    }

    private fun loadConfig() {
        // Throws if the registry returns null or another config type.
        interstitialConfig =
            AdSdkRegistry.getInstance()
                .getConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as PrebidAdNetworkInterstitialConfig
    }

    companion object {
        fun notifyDialogDisplayed(
            loader: PrebidInterstitialAdapter,
            dialog: AdInterstitialDialog?
        ) {
            // A null dialog posts nothing; the safe cast above gives null for any value that is
            // not a dialog.
            if (dialog == null) return
            loader.eventBus.post(
                AdEvent.ON_AD_DIALOG_DISPLAYED,
                dialog
            )
        }
    }
}

/** The name the interstitial handler factory gives it. */
internal typealias MraidNetworkHandler = PrebidInterstitialAdapter
