package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * Watches a MAX rewarded ad as [MaxInterstitialAdapter] watches an interstitial: the game hands MAX this wrapper's
 * listener in place of its own, each loaded ad gets the handler of the network that served it, and every event goes
 * on to the game's listener; the reward only for an ad that was not blocked.
 */
class MaxRewardedAdapter(params: MediationParams) : AdHandlerBase<MaxRewardedAd>(params) {
    val listener: MaxRewardedAdListener? = params.callback as? MaxRewardedAdListener

    val adListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            resetAdState()
            // The handler exists before the game hears of the load.
            CallbackScheduler.getInstance().schedule(CallbackTask { handleAdLoaded(ad) }) {
                ClassChecker.runOnMainThread { listener?.onAdLoaded(ad) }
            }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            listener?.onAdLoadFailed(adUnitId, error)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            eventTracker?.markShown()
            adHandler?.onAdDisplayed(adResult?.ensureReference())
            listener?.onAdDisplayed(ad)
        }

        override fun onAdHidden(ad: MaxAd) {
            adHandler?.onAdClosed()
            adHandler?.onStop()
            listener?.onAdHidden(ad)
        }

        override fun onAdClicked(ad: MaxAd) {
            adHandler?.onAdClicked()
            listener?.onAdClicked(ad)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            listener?.onAdDisplayFailed(ad, error)
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            if (!isAdBlocked) listener?.onUserRewarded(ad, reward)
        }
    }

    init {
        this.init()
    }

    /** MAX is handed this wrapper's listener in place of the game's. */
    override fun createAdView(): Any = adListener

    override fun initBannerListener() {
    }

    override fun attachListener() {
    }

    private fun handleAdLoaded(ad: MaxAd) {
        val rewardedAd = viewRef.get() ?: return
        adUnitId = rewardedAd.adUnitId
        val container = AdContainer(AdSdk.MAX, rewardedAd, AdFormat.REWARDED, adUnitId)
        container.setPlacement(ad.creativeId)
        container.setNetworkAdUnitId(ad.networkPlacement)
        container.setExtraData(MaxAdUtils.getNetworkCredentials(ad))
        val network = AdNetworkFactory.create(createAdHandle(ad, container, MaxAdUtils.getAdapterClassName(ad)))
        if (isAdResultMissing(network, AdFormat.REWARDED)) return
        adResult = network
        adHandler = network?.getHandler()
        adHandler?.onAdLoaded(network?.ensureReference())
    }
}
