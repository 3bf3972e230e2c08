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
        val adType = params.adType ?: typeOf(params.adSdk, params.adFormat)
        val wrapper: AdWrapper = when (adType) {
            AdHandlerType.ADMOB_BANNER_AD -> AdMobBannerAdapter(params)
            AdHandlerType.ADMOB_INTERSTITIAL_AD -> AdMobInterstitialController(params)
            AdHandlerType.ADMOB_REWARDED_INTERSTITIAL_AD -> AdMobRewardedInterstitialHandler(params)
            AdHandlerType.GAM_REWARDED_INTERSTITIAL_AD -> RewardedInterstitialMediator(params)
            AdHandlerType.ADMOB_REWARDED_AD -> RewardedAdWrapper(params)
            AdHandlerType.ADMOB_NATIVEAD -> NativeAdResultHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.ADMOB_NATIVE_JSON))
            AdHandlerType.GAM_NATIVEAD -> NativeAdResultHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.GAM_NATIVE_JSON))
            AdHandlerType.ADMOB_NATIVE_CUSTOM_AD -> NativeCustomFormatAdHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.ADMOB_NATIVE_JSON))
            AdHandlerType.GAM_NATIVE_CUSTOM_AD -> NativeCustomFormatAdHolder(params, AdmobGamNativeAdReflectionIds(ReflectionId.GAM_NATIVE_JSON))
            AdHandlerType.INMOBI_NATIVE -> InMobiNativeAdapter(params)
            AdHandlerType.PANGLE_NATIVE -> PangleNativeAdAdapter(params)
            AdHandlerType.PREBID_NATIVE -> NativeJsonAdController(params, AdSdk.PREBID, PrebidNativeAdConverter())
            AdHandlerType.VUNGLE_NATIVE -> NativeJsonAdController(params, AdSdk.VUNGLE, VungleNativeAdMetaExtractor())
            AdHandlerType.MAX_NATIVE_AD -> NativeJsonAdController(params, AdSdk.MAX, NativeAdJsonConverter())
            AdHandlerType.IRONSOURCE_INTERSTITIAL_AD -> IronSourceInterstitialAdapter(params)
            AdHandlerType.IRONSOURCE_REWARDED_AD -> IronSourceRewardedAdapter(params)
            AdHandlerType.MAX_BANNER_AD -> MaxBannerAdapter(params)
            AdHandlerType.MAX_INTERSTITIAL_AD -> MaxInterstitialAdapter(params)
            AdHandlerType.MAX_REWARDED_AD -> MaxRewardedAdapter(params)
            AdHandlerType.ADCOLONY_BANNER_AD -> AdColonyBannerAdapter(params)
            AdHandlerType.ADCOLONY_INTERSTITIAL_AD -> AdColonyInterstitialAd(params)
            AdHandlerType.YANDEX_BANNER_AD -> YandexBannerMediator(params)
            else -> throw MediationException("Unsupported ad: ${params.adSdk} ${params.adFormat}")
        }
        params.adView?.let { AdQualitySdkManager.getAdReferences().add(params.adFormat, it, wrapper) }
        return wrapper
    }

    private fun typeOf(adSdk: AdSdk, adFormat: AdFormat): AdHandlerType? = when (adSdk) {
        // GAM serves its banners, interstitials and rewarded ads through the same Google Mobile Ads classes.
        AdSdk.ADMOB, AdSdk.GAM -> when (adFormat) {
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
        AdSdk.MAX -> when (adFormat) {
            AdFormat.BANNER -> AdHandlerType.MAX_BANNER_AD
            AdFormat.INTERSTITIAL -> AdHandlerType.MAX_INTERSTITIAL_AD
            AdFormat.REWARDED -> AdHandlerType.MAX_REWARDED_AD
            else -> null
        }
        AdSdk.ADCOLONY -> when (adFormat) {
            AdFormat.BANNER -> AdHandlerType.ADCOLONY_BANNER_AD
            AdFormat.INTERSTITIAL -> AdHandlerType.ADCOLONY_INTERSTITIAL_AD
            else -> null
        }
        AdSdk.YANDEX -> if (adFormat == AdFormat.BANNER) AdHandlerType.YANDEX_BANNER_AD else null
        else -> null
    }
}
