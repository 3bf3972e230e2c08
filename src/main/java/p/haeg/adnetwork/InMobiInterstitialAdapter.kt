/*
 * Finds the object that stands for an InMobi interstitial, choosing the path by the mediation SDK
 * that delivered the ad. MESON, MAX, ADMOST and GRAVITE search adView for the InMobi ad. ADMOB and
 * GAM first find a listener and then the ad inside it. IRONSOURCE reads the adapter's maps by
 * reflection, and any other mediator gets the raw adView. Reflection depths come from the
 * registered InMobiInterstitialConfig, or 0 when none is registered. A placement map found for
 * IronSource is stored in the shared AbstractAdNetwork.placementAdMap.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.IronSource

class InMobiInterstitialAdapter(
    private val adNetworkParams: AdHolder
) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.MAX ,AdSdk.ADMOST, AdSdk.GRAVITE -> {
                resolveInMobiInterstitial()
            }
            AdSdk.ADMOB,AdSdk.GAM -> {
                resolveInMobiListenerObject()
            }
            AdSdk.IRONSOURCE -> {
                resolveIronSourceObject()
            }
            else -> adNetworkParams.adView
        }
    }

    override fun createHandler(): InMobiInterstitialHandler {
        return InMobiInterstitialHandler(adNetworkParams)
    }
    override fun createParams() = null

    /**
     * Returns null when nothing is registered for INMOBI interstitials or when the registered
     * adapter is of another type.
     */
    fun getInMobiAdapter(): InMobiInterstitialConfig? {
        return AdSdkRegistry.getInstance().getAdapter(
            AdSdk.INMOBI, AdFormat.INTERSTITIAL
        ) as? InMobiInterstitialConfig
    }

    fun resolveIronSourceObject(): Any? {
        // A map cached by an earlier call wins when it holds this placement id; a miss falls
        // through to the reflective search.
        AbstractAdNetwork.placementAdMap?.get(adNetworkParams.mediatorExtraData.placementId)?.let {
            return it
        }

        val interstitialAd = adNetworkParams.adView?.let {
            ReflectionHelper.findNetworkAdapter(it, "InMobi", 4)
        }?.let { adapter ->
            ActivityProvider.getFieldValue(
                adapter.instance,
                "mAdUnitAdapters",
                Map::class.java
            )
        }?.let { mAdUnitAdapters ->
            mAdUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL]
        }?.let { interstitialAdapter ->

            val placementToInMobiAdMap =
                ActivityProvider.getFieldValue(
                    interstitialAdapter,
                    "placementToInterstitialAd",
                    2,
                    Map::class.java
                )?.let { map ->
                    map.takeIf { it.isNotEmpty() }
                }

            // The placement-to-ad map is tried first; findMappedObject falls back to adView for an
            // unknown placement, so this returns unless adView is also null.
            if (placementToInMobiAdMap != null) {
                findMappedObject(placementToInMobiAdMap)?.let {
                    return it
                }
            }

            val interstitialPlacementToListenerMap =
                ActivityProvider.getFieldValue(
                    interstitialAdapter,
                    "interstitialPlacementToListenerMap",
                    0,
                    Map::class.java
                )?.let { map ->
                    map.takeIf { it.isNotEmpty() }
                }

            // The listener map is the second source; with neither map non-empty, the result is
            // adView.
            interstitialPlacementToListenerMap?.let {
                findMappedObject(it)
            } ?: adNetworkParams.adView
        }

        return interstitialAd
    }

    @Suppress("UNCHECKED_CAST")
    fun findMappedObject(map: Map<*, *>) : Any? {
        // Replaces the shared cache with whichever map was searched last, either the ad map or the
        // listener map.
        AbstractAdNetwork.placementAdMap = map as? Map<String, Any>
        return map[adNetworkParams.mediatorExtraData.placementId] ?: adNetworkParams.adView
    }


    fun resolveInMobiInterstitial(): Any? {
        // Returns null when the InMobi class cannot be loaded at runtime.
        return if (ClassChecker.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            // An adView that already is the InMobi ad is returned unchanged.
            if (adNetworkParams.adView is InMobiInterstitial){
                adNetworkParams.adView
            }else{
                ReflectionHelper.findInstance(
                    ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                    InMobiInterstitial::class.java,
                    adNetworkParams.adView,
                    getInMobiAdapter()?.obj?.md ?: 0
                )
            }
        } else null
    }
    fun resolveInMobiListenerObject(): Any? {
        return if (ClassChecker.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") &&
            ClassChecker.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            if (adNetworkParams.adView is InMobiInterstitial){
                adNetworkParams.adView
            }else{
                // Two-step search: the listener is found inside adView at middleObj's depth, then
                // the ad inside that listener at obj's depth; with no registered adapter the
                // result is null.
                val adapter = getInMobiAdapter()
                adapter?.let {
                    val interstitialListener =
                        ReflectionHelper.findInstance(
                            ReflectionId.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                            InterstitialAdEventListener::class.java,
                            adNetworkParams.adView,
                            adapter.middleObj?.md ?: 0
                        )
                    ReflectionHelper.findInstance(
                        ReflectionId.INMOBI_INTERSTITIAL_OBJECT,
                        InMobiInterstitial::class.java,
                        interstitialListener,
                        adapter.obj?.md ?: 0
                    )
                }
            }
        } else null
    }
}
