/*
 * Intercepts the reward callback of a rewarded ad by using reflection to find the publisher's
 * OnUserEarnedRewardListener inside the ad, keeping it, and writing a proxy into each field of
 * that type on the listener's holder. When the reward fires, the proxy passes the RewardItem to
 * the kept listener, counts it and marks the interceptor finished. createRewardData reads the ad's
 * reward item later, on the main dispatcher, so it returns null at once. clear drops the kept
 * listener along with the base state.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>) :
    BaseRewardInterceptor<OnUserEarnedRewardListener, RewardItem>(mediationRewardInterceptorParams) {

    @Volatile
    private var listener: OnUserEarnedRewardListener? = null

    override fun handleResult(
        callToInvoke: OnUserEarnedRewardListener?, callbackResult: RewardItem?
    ) {
        // A null result is dropped, so callToInvoke never receives a missing reward item.
        if (callbackResult == null) return
        callToInvoke?.onUserEarnedReward(callbackResult)
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        listener?.onUserEarnedReward(rewardItem)
        RewardTestAutomation.countReward()
        markFinished()
    }

    override fun createRewardData(ad: Any): RewardItem? {
        mediationRewardInterceptorParams.coroutineScope.launch(Dispatchers.Main) {
            val rewarded = ad as? RewardedAd
            rewardData = rewarded?.rewardItem
        }
        return null
    }

    override fun createAdObject(ad: Any): OnUserEarnedRewardListener {
        val listenerRef =
            ReflectionHelper.findObject<OnUserEarnedRewardListener>(
                ReflectionId.UNCACHEABLE,
                OnUserEarnedRewardListener::class.java,
                ad,
                mediationRewardInterceptorParams.config.adObjectConfig.md
            )
        // Kept before the swap so that onRewardEarned can still reach the publisher's listener
        // after the proxy replaces it.
        listener = listenerRef?.value
        val proxy = OnUserEarnedRewardListener { rewardItem -> onRewardEarned(rewardItem) }

        // Swap the ad's own reward listener for the proxy
        listenerRef?.target?.let {
            it.javaClass
                .declaredFields
                ?.forEach {
                    it.isAccessible = true
                    // Only fields whose declared type is exactly OnUserEarnedRewardListener are
                    // replaced, and declaredFields leaves out fields inherited from superclasses.
                    if (it.type == OnUserEarnedRewardListener::class.java) {
                        it.set(listenerRef.target, proxy)
                    }
                }
        }
        return proxy
    }

    override fun clear() {
        super.clear()
        listener = null
    }

    companion object Factory {
        fun createIfSupported(mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>):
                RewardInterceptor? {
            // Both GMA classes must be loadable; otherwise null is returned and no interceptor
            // exists.
            return if (ClassChecker.isClassAvailable("com.google.android.gms.ads.OnUserEarnedRewardListener") &&
                ClassChecker.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")
            ) {
                RewardInterceptor(mediationRewardInterceptorParams)
            } else null
        }
    }
}
