package p.haeg.adnetwork

/**
 * The reflection ids under which a DT Exchange (Fyber) ad's lookups are cached: the ad-spot
 * manager's spot map, the response's data map, the fullscreen unit controller, its content, the
 * ad spot, the VAST tag (plain and escaped), the HTML view's tag and the "tns:Response".
 */
class AdLookupProvider(
    val adSpotMapLookup: ReflectionId,
    val responseDataLookup: ReflectionId,
    val fullscreenControllerLookup: ReflectionId,
    val controllerContentLookup: ReflectionId,
    val adSpotLookup: ReflectionId,
    val videoUrlLookup: ReflectionId,
    val videoUrlFallbackLookup: ReflectionId,
    val mraidHtmlLookup: ReflectionId,
    val responseLookup: ReflectionId,
) {
    companion object {
        /** The lookups of a fullscreen ad: its spot, its fullscreen unit and the unit's content. */
        @JvmField
        val FULLSCREEN = AdLookupProvider(
            ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
            ReflectionId.FYBER_INTERSTITIAL_CID,
            ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
            ReflectionId.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
            ReflectionId.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
            ReflectionId.FYBER_INTERSTITIAL_VAST_TAG,
            ReflectionId.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
            ReflectionId.FYBER_INTERSTITIAL_HTML_VIEW_TAG,
            ReflectionId.FYBER_INTERSTITIAL_TNS_RESPONSE
        )
    }
}
