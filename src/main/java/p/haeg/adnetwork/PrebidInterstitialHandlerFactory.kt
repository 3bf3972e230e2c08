/*
 * Builds the network handler for a Prebid ad. A response detector is registered as the holder's
 * loader and, when an ad object is found, given a weak reference to it. The detector's data type
 * then picks the reflection ids, and its VAST flag picks between the VAST and MRAID handler
 * classes. The ids come from a two-level lookup, first by markup type and then by mediator SDK.
 * Only ADMOB and MAX have ids; any other mediator or data type yields an empty
 * MediationRefIdParams.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidInterstitialHandlerFactory {

    /** createHandler, as the adapter factory calls it. */
    fun createAdapter(adNetworkParams: AdHolder): AdInstance = createHandler(adNetworkParams)

    fun createHandler(adNetworkParams: AdHolder): AdInstance {
        val prebidAdResponseDetector = PrebidAdResponseDetector(adNetworkParams)
        adNetworkParams.setLoader(prebidAdResponseDetector)
        // When no ad object is available, the detector is left without a view reference.
        AdObjectProvider.getAdObject(adNetworkParams)?.also {
            prebidAdResponseDetector.attachAdView(WeakReference(it))
        }
        val networkHandlerReflectionIds = selectNetworkHandler(adNetworkParams, prebidAdResponseDetector.getDataType())
        // The handler class follows isVastResponse while the ids follow getDataType(), both read
        // from the same detector.
        return if (prebidAdResponseDetector.isVastResponse) {
            VastNetworkHandler(
                adNetworkParams,
                networkHandlerReflectionIds
            )
        } else {
            MraidNetworkHandler(
                adNetworkParams,
                networkHandlerReflectionIds
            )
        }
    }

    fun selectNetworkHandler(adNetworkParams: AdHolder, dataType: DataType): MediationRefIdParams = when (dataType) {
        DataType.MRAID -> selectMraidHandler(adNetworkParams)
        DataType.VAST -> selectVastHandler(adNetworkParams)
        else -> MediationRefIdParams()
    }

    fun selectMraidHandler(adNetworkParams: AdHolder): MediationRefIdParams = when (adNetworkParams.getMediatorData().mediatorSdk) {
        AdSdk.ADMOB -> MediationRefIdParams(
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
        )
        AdSdk.MAX -> MediationRefIdParams(ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW, ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG)
        else -> MediationRefIdParams()
    }

    fun selectVastHandler(adNetworkParams: AdHolder): MediationRefIdParams = when (adNetworkParams.getMediatorData().mediatorSdk) {
        // VAST adds a third, ExoPlayer id to the WebView and dialog pair that MRAID uses.
        AdSdk.ADMOB -> MediationRefIdParams(
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
        )
        AdSdk.MAX -> MediationRefIdParams(ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW, ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_DIALOG, ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER)
        else -> MediationRefIdParams()
    }
}

/** The name the adapter factory gives it for AdMob and MAX interstitials. */
typealias AdMobInterstitialAdapter = PrebidInterstitialHandlerFactory
