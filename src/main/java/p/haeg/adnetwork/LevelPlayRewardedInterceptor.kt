/*
 * Delivers LevelPlay rewarded-video rewards to the publisher's listener. The factory builds an
 * interceptor only when all four IronSource classes it uses are loadable. The listener is read
 * from a weak reference in the params. The reward `Placement` is looked up by the ad's unit name.
 * `handleResult` then forwards the reward together with the ad, and counts it.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

internal class LevelPlayRewardedInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>,
) : BaseRewardInterceptor<LevelPlayRewardedVideoListener, Placement>(
    mediationRewardInterceptorParams
) {
    override fun handleResult(listener: LevelPlayRewardedVideoListener?, reward: Placement?) {
        if (reward == null) return

        // If the ad has been collected or is not an `AdInfo`, no reward is forwarded and nothing
        // is counted.
        val ad = mediationRewardInterceptorParams.weakRefOfAd.get() as? AdInfo ?: return

        listener?.onAdRewarded(reward, ad)
        // The reward is counted even when the listener is null.
        RewardTestAutomation.countReward()
    }

    override fun createRewardData(ad: Any): Placement? {
        val placementName = (ad as? AdInfo)?.adUnit
        return IronSource.getRewardedVideoPlacementInfo(placementName ?: "")
    }

    override fun createAdObject(ad: Any): LevelPlayRewardedVideoListener? {
        return mediationRewardInterceptorParams.weakRefOfRewardListener?.get()
    }

    companion object Factory {
        /**
         * Returns null if any needed class is missing, so callers must handle a null interceptor.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>): LevelPlayRewardedInterceptor? {
            if (!ClassChecker.isAvailable("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener")) return null
            if (!ClassChecker.isAvailable("com.ironsource.mediationsdk.model.Placement")) return null
            if (!ClassChecker.isAvailable("com.ironsource.mediationsdk.IronSource")) return null
            if (!ClassChecker.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo")) return null

            return LevelPlayRewardedInterceptor(mediationRewardInterceptorParams)
        }
    }
}
