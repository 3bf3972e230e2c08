/*
 * Picks the handler type for a rewarded interstitial from the mediation SDK, forces the format and
 * hands creation to AdWrapperFactory. Only ADMOB and GAM are accepted, and each of them requires a
 * callback.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedInterstitialFactory {

    companion object {
        @Throws(MediationException::class)
        fun createRewardedAd(mediationParams: MediationParams): AdWrapper? {
            // adType is assigned only after a branch returns. If a MediationException is thrown,
            // the params keep their previous adType and adFormat.
            mediationParams.adType = when (mediationParams.adSdk) {
                AdSdk.ADMOB -> {
                    if (mediationParams.callback == null) {
                        throw MediationException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    }

                    AdHandlerType.ADMOB_REWARDED_INTERSTITIAL_AD
                }
                AdSdk.GAM -> {
                    if (mediationParams.callback == null) {
                        throw MediationException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    }

                    AdHandlerType.GAM_REWARDED_INTERSTITIAL_AD
                }
                else -> {
                    throw MediationException("Unsupported Mediation: ${mediationParams.adSdk}")
                }
            }
            // The format is forced to REWARDED_INTERSTITIAL whatever the caller passed, then
            // creation is handed to AdWrapperFactory.
            mediationParams.adFormat = AdFormat.REWARDED_INTERSTITIAL

            // This can return null, because AdWrapperFactory.create's result is passed back
            // unchanged.
            return AdWrapperFactory.create(mediationParams)
        }
    }
}
