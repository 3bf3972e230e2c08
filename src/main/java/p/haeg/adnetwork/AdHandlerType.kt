package p.haeg.adnetwork

/** Which mediation wrapper watches an ad. */
enum class AdHandlerType {
    ADMOB_BANNER_AD,
    ADMOB_INTERSTITIAL_AD,
    ADMOB_REWARDED_AD,
    ADMOB_REWARDED_INTERSTITIAL_AD,
    GAM_REWARDED_INTERSTITIAL_AD,
    MAX_BANNER_AD,
    MAX_INTERSTITIAL_AD,
    MAX_REWARDED_AD,
}
