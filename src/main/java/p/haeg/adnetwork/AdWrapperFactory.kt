/*
 * Builds the wrapper that watches one ad and hands it back to the caller. The handler type comes
 * from params.adType when it is set; otherwise typeOf derives it from the SDK and the format, and
 * pick serves the table-style lookups. The big when turns that type into a wrapper, and any type
 * without a branch there throws MediationException. When the params carry an ad view, the new
 * wrapper is also added to AdQualitySdkManager's ad references under its format and that view, so
 * a wrapper made without a view is only returned.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Builds the mediation wrapper that watches a publisher's ad, and keeps it among the ads the SDK
 * watches, keyed by the publisher's ad object.
 */
object AdWrapperFactory {
    @JvmStatic
    @Throws(MediationException::class)
    fun create(params: MediationParams): AdWrapper? {
        // An explicit adType skips typeOf entirely. Otherwise directMediation is true exactly when
        // adView is null. For example, YANDEX with BANNER and no view gives
        // YANDEX_MEDIATION_BANNER_AD, while the same SDK and format with a view gives
        // YANDEX_BANNER_AD.
        val adType = params.adType ?: typeOf(params.adSdk, params.adFormat, params.adView == null)
        // A null adType, or one without a branch here, reaches the else and throws. So a returned
        // wrapper is always one of the instances built below.
        val wrapper: AdWrapper = when (adType) {
            AdHandlerType.ADMOB_BANNER_AD -> AdMobBannerAdapter(params)
            AdHandlerType.ADMOB_INTERSTITIAL_AD -> AdMobInterstitialController(params)
            AdHandlerType.ADMOB_REWARDED_INTERSTITIAL_AD -> AdMobRewardedInterstitialHandler(params)
            AdHandlerType.GAM_REWARDED_INTERSTITIAL_AD -> RewardedInterstitialMediator(params)
            AdHandlerType.ADMOB_REWARDED_AD -> RewardedAdWrapper(params)
            // The four Google native branches share two classes and differ only in the
            // ReflectionId passed in. The ADMOB_* types get ADMOB_NATIVE_JSON and the GAM_* types
            // get GAM_NATIVE_JSON.
            AdHandlerType.ADMOB_NATIVEAD -> GoogleNativeAdController(params, AdmobGamNativeAdReflectionIds(ReflectionId.ADMOB_NATIVE_JSON))
            AdHandlerType.GAM_NATIVEAD -> GoogleNativeAdController(params, AdmobGamNativeAdReflectionIds(ReflectionId.GAM_NATIVE_JSON))
            AdHandlerType.ADMOB_NATIVE_CUSTOM_AD -> NativeCustomFormatAdHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.ADMOB_NATIVE_JSON))
            AdHandlerType.GAM_NATIVE_CUSTOM_AD -> NativeCustomFormatAdHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.GAM_NATIVE_JSON))
            AdHandlerType.INMOBI_NATIVE -> InMobiNativeAdapter(params)
            AdHandlerType.PANGLE_NATIVE -> PangleNativeAdAdapter(params)
            // The same controller serves three SDKs. Each one gets its own SDK constant and its
            // own converter for the native ad's JSON.
            AdHandlerType.PREBID_NATIVE -> NativeJsonAdController(params, AdSdk.PREBID, PrebidNativeAdConverter())
            AdHandlerType.VUNGLE_NATIVE -> NativeJsonAdController(params, AdSdk.VUNGLE, VungleNativeAdMetaExtractor())
            AdHandlerType.MAX_NATIVE_AD -> NativeJsonAdController(params, AdSdk.MAX, MaxNativeAdJsonConverter())
            AdHandlerType.IRONSOURCE_INTERSTITIAL_AD -> IronSourceInterstitialAdapter(params)
            AdHandlerType.IRONSOURCE_REWARDED_AD -> IronSourceRewardedAdapter(params)
            AdHandlerType.MAX_BANNER_AD -> MaxBannerAdapter(params)
            AdHandlerType.MAX_INTERSTITIAL_AD -> MaxInterstitialAdapter(params)
            AdHandlerType.MAX_REWARDED_AD -> MaxRewardedAdapter(params)
            AdHandlerType.PREBID_BANNER_AD -> PrebidBannerAdapter(params)
            AdHandlerType.ADMOST_BANNER_AD -> AdMostAdVerifier(params)
            AdHandlerType.ADMOST_REWARDED_AD -> AdMostRewardedVerifier(params)
            AdHandlerType.XMEDIATOR_BANNER_AD -> XMediatorBannerVerifier(params)
            AdHandlerType.XMEDIATOR_INTERSTITIAL_AD -> XMediatorInterstitialVerifier(params)
            AdHandlerType.GRAVITE_BANNER_AD -> GraviteBannerAdapter(params)
            AdHandlerType.MESON_REWARDED_AD -> MesonRewardedAdapter(params)
            AdHandlerType.APPODEAL_REWARDED_AD -> AppodealRewardedVerifier(params)
            AdHandlerType.AUTOMATTIC_INTERSTITIAL_AD -> AutomatticInterstitialAdapter(params)
            AdHandlerType.CUSTOM_INTERSTITIAL_AD -> CustomMediationAdapter(params)
            AdHandlerType.CUSTOM_REWARDED_AD -> CustomRewardedMediation(params)
            AdHandlerType.INMOBI_BANNER_AD -> InMobiBannerAdapter(params)
            AdHandlerType.INMOBI_REWARDED_AD -> InMobiRewardedAd(params)
            AdHandlerType.PANGLE_BANNER_AD -> PangleBannerMediatorHandler(params)
            AdHandlerType.MINTEGRAL_REWARDED_AD -> MintegralRewardedAd(params)
            // Mintegral's interstitial video handler, or its interstitial handler.
            AdHandlerType.MINTEGRAL_INTERSTITIAL_AD ->
                if (params.adView?.javaClass?.name == "com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler") MintegralInterstitialVideoAdapter(params)
                else MintegralInterstitialAdapter(params)
            AdHandlerType.ADCOLONY_BANNER_AD -> AdColonyBannerAdapter(params)
            AdHandlerType.ADCOLONY_INTERSTITIAL_AD -> AdColonyInterstitialAd(params)
            AdHandlerType.YANDEX_BANNER_AD -> YandexBannerMediator(params)
            // typeOf returns YANDEX_BANNER_AD only when an ad view is present, and the
            // YANDEX_MEDIATION_* types only when it is absent.
            AdHandlerType.YANDEX_MEDIATION_BANNER_AD -> YandexBannerVerifier(params)
            AdHandlerType.YANDEX_MEDIATION_INTERSTITIAL_AD -> YandexInterstitialVerifier(params)
            AdHandlerType.YANDEX_MEDIATION_REWARDED_AD -> YandexRewardedVerifier(params)
            else -> throw MediationException("Unsupported ad: ${params.adSdk} ${params.adFormat}")
        }
        // Registration runs only after construction succeeds, so a thrown MediationException
        // leaves nothing registered. With no ad view nothing is added, which is the
        // direct-mediation path.
        params.adView?.let { AdQualitySdkManager.getAdReferences().add(params.adFormat, it, wrapper) }
        return wrapper
    }

    /** directMediation: the direct-mediation manager asks for a verifier, with no ad yet. */
    private fun typeOf(adSdk: AdSdk, adFormat: AdFormat, directMediation: Boolean): AdHandlerType? = when (adSdk) {
        // GAM serves its banners, interstitials and rewarded ads through the same Google Mobile Ads classes.
        AdSdk.ADMOB, AdSdk.GAM -> when (adFormat) {
            // ADMOB and GAM map only these three formats. Any other format yields null, so the
            // native, custom-native and rewarded-interstitial types are reachable only through an
            // explicit params.adType.
            AdFormat.BANNER -> AdHandlerType.ADMOB_BANNER_AD
            AdFormat.INTERSTITIAL -> AdHandlerType.ADMOB_INTERSTITIAL_AD
            AdFormat.REWARDED -> AdHandlerType.ADMOB_REWARDED_AD
            else -> null
        }
        AdSdk.IRONSOURCE -> when (adFormat) {
            AdFormat.INTERSTITIAL -> AdHandlerType.IRONSOURCE_INTERSTITIAL_AD
            AdFormat.REWARDED -> AdHandlerType.IRONSOURCE_REWARDED_AD
            else -> null
        }
        // Only BANNER maps for this SDK, so PREBID_NATIVE can come only from params.adType.
        AdSdk.PREBID -> if (adFormat == AdFormat.BANNER) AdHandlerType.PREBID_BANNER_AD else null
        AdSdk.MAX -> when (adFormat) {
            AdFormat.BANNER -> AdHandlerType.MAX_BANNER_AD
            AdFormat.INTERSTITIAL -> AdHandlerType.MAX_INTERSTITIAL_AD
            AdFormat.REWARDED -> AdHandlerType.MAX_REWARDED_AD
            else -> null
        }
        // Direct mediations: the platform asks the verifier of its format about each ad.
        AdSdk.ADMOST -> pick(adFormat, AdFormat.BANNER to AdHandlerType.ADMOST_BANNER_AD, AdFormat.REWARDED to AdHandlerType.ADMOST_REWARDED_AD)
        // pick expresses the same format-to-type table as the when blocks, written as pairs.
        AdSdk.XMEDIATOR -> pick(adFormat, AdFormat.BANNER to AdHandlerType.XMEDIATOR_BANNER_AD, AdFormat.INTERSTITIAL to AdHandlerType.XMEDIATOR_INTERSTITIAL_AD)
        AdSdk.GRAVITE -> pick(adFormat, AdFormat.BANNER to AdHandlerType.GRAVITE_BANNER_AD)
        AdSdk.MESON -> pick(adFormat, AdFormat.REWARDED to AdHandlerType.MESON_REWARDED_AD)
        AdSdk.APPODEAL -> pick(adFormat, AdFormat.REWARDED to AdHandlerType.APPODEAL_REWARDED_AD)
        AdSdk.AUTOMATTIC -> pick(adFormat, AdFormat.INTERSTITIAL to AdHandlerType.AUTOMATTIC_INTERSTITIAL_AD)
        AdSdk.CUSTOM -> pick(adFormat, AdFormat.INTERSTITIAL to AdHandlerType.CUSTOM_INTERSTITIAL_AD, AdFormat.REWARDED to AdHandlerType.CUSTOM_REWARDED_AD)
        // InMobi's own wrappers: a banner, and an interstitial the game shows as a rewarded ad.
        AdSdk.INMOBI -> when (adFormat) {
            AdFormat.BANNER -> AdHandlerType.INMOBI_BANNER_AD
            AdFormat.REWARDED -> AdHandlerType.INMOBI_REWARDED_AD
            else -> null
        }
        AdSdk.PANGLE -> if (adFormat == AdFormat.BANNER) AdHandlerType.PANGLE_BANNER_AD else null
        // Both Mintegral formats resolve to single types here. The interstitial's video-or-plain
        // choice is made later in create, from the ad view's class name.
        AdSdk.MINTEGRAL -> pick(adFormat, AdFormat.REWARDED to AdHandlerType.MINTEGRAL_REWARDED_AD,
            AdFormat.INTERSTITIAL to AdHandlerType.MINTEGRAL_INTERSTITIAL_AD)
        AdSdk.ADCOLONY -> when (adFormat) {
            AdFormat.BANNER -> AdHandlerType.ADCOLONY_BANNER_AD
            AdFormat.INTERSTITIAL -> AdHandlerType.ADCOLONY_INTERSTITIAL_AD
            else -> null
        }
        // Yandex's own banner view, or Yandex's mediation asking the verifier of its format.
        AdSdk.YANDEX -> if (!directMediation) pick(adFormat, AdFormat.BANNER to AdHandlerType.YANDEX_BANNER_AD)
        else pick(adFormat, AdFormat.BANNER to AdHandlerType.YANDEX_MEDIATION_BANNER_AD,
            AdFormat.INTERSTITIAL to AdHandlerType.YANDEX_MEDIATION_INTERSTITIAL_AD, AdFormat.REWARDED to AdHandlerType.YANDEX_MEDIATION_REWARDED_AD)
        else -> null
    }

    /**
     * Returns the type paired with the first matching format, or null when no pair matches or none
     * are given. For example, pick(REWARDED, BANNER to A, REWARDED to B) skips A and returns B. If
     * a format were listed twice, the earlier pair would win.
     */
    private fun pick(adFormat: AdFormat, vararg types: Pair<AdFormat, AdHandlerType>): AdHandlerType? =
        types.firstOrNull { it.first == adFormat }?.second
}
