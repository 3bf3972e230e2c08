package p.haeg.adnetwork

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps AdMob rewarded-interstitial loading. It forwards load results to the mediation load
 * callback and full-screen events to the callback the app had set on the ad.
 */
class AdMobRewardedInterstitialHandler(private val mediationParams: MediationParams) :
    AdHandlerBase<AHAdmobRewardedInterstitialAd>(mediationParams) {

    var userFullScreenCallback: FullScreenContentCallback? = null

    private val adLoadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
            super.onAdLoaded(rewardedInterstitialAd)
            onLoadSuccess()
            // The ad is stored before the coroutine starts, because createAdInfo reads it back
            // through adRef and throws if it is missing.
            adRef.get()?.setRewardedInterstitialAd(rewardedInterstitialAd)

            // First adapter that loaded without error, falling back to AdMob itself
            val adapterClassName = rewardedInterstitialAd.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                ?.adapterClassName ?: AdSdk.ADMOB.getName()

            // The rest of the load handling runs in a coroutine. Only the app-facing callbacks are
            // switched to the main thread.
            coroutineScope.launch {
                val originalAdInfo = createAdInfo(adRef.get()!!, null, null)
                AdMobResponseParser.applyResponseCredentials(rewardedInterstitialAd.responseInfo, originalAdInfo)
                AdMobResponseParser.applyBiddingWinner(rewardedInterstitialAd, originalAdInfo, adapterClassName)

                val fallbackCallback: RewardedInterstitialAdLoadCallback? =
                    mediationParams.getLoadCallback() as? RewardedInterstitialAdLoadCallback
                val networkParams = buildNetworkParams(rewardedInterstitialAd, originalAdInfo, adapterClassName)
                adNetworkHandler = AdNetworkFactory.create(networkParams)

                // When this is true, handling stops here. The app's load callback never receives
                // onAdLoaded, and no full-screen listener is installed.
                if (shouldShowAd(adNetworkHandler, AdFormat.REWARDED_INTERSTITIAL)) {
                    return@launch
                }

                listener = adNetworkHandler?.handler
                listener?.onAdLoaded(adNetworkHandler?.ensureReference())

                // App-facing load and full-screen callbacks are delivered on the main thread.
                withContext(Dispatchers.Main) {
                    fallbackCallback?.onAdLoaded(rewardedInterstitialAd)
                    // The app's own callback is captured before applyFullScreenCallback replaces
                    // it. Reversing these steps would capture fullScreenListener itself, and the
                    // app would get no events.
                    userFullScreenCallback = rewardedInterstitialAd.fullScreenContentCallback
                    applyFullScreenCallback()
                }
            }
        }

        // The failure is forwarded only if the ad listener is a
        // RewardedInterstitialAdLoadCallback. Otherwise it is dropped.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            (mediationParams.getAdListener() as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(error)
        }
    }

    private val fullScreenListener: AdMobRewardedInterstitialHandler.FullScreenListener =
        FullScreenListener()

    /**
     * This sets adUnitId as a side effect. It throws if the wrapper holds no ad.
     */
    fun createAdInfo(mediationAd: AHAdmobRewardedInterstitialAd, unitId: String?, extra: Any?): AdContainer {
        val rewardedInterstitialAd = mediationAd.rewardedInterstitialAd
        adUnitId = rewardedInterstitialAd?.adUnitId
        return AdContainer(
            AdSdk.ADMOB,
            rewardedInterstitialAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAd.adUnitId
        )
    }

    inner class FullScreenListener : FullScreenContentCallback() {
        fun clearAdReferences() {
            // The callback is detached before the ad reference is dropped, so the released ad no
            // longer calls into this handler.
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.setRewardedInterstitialAd(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            listener?.onAdClicked()
            userFullScreenCallback?.onAdClicked()
        }

        /**
         * The internal listener hears of the close at once. The app's callback and the reference
         * cleanup wait until actionQueue has drained its events.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            listener?.onAdClosed()
            actionQueue.awaitEvents {
                onLoadSuccess()
                ClassAvailability.post {
                    userFullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAdReferences()
            }
        }

        /**
         * A failed show is passed only to the app's callback, not to listener. References are then
         * cleared.
         */
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            super.onAdFailedToShowFullScreenContent(error)
            userFullScreenCallback?.onAdFailedToShowFullScreenContent(error)
            clearAdReferences()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            userFullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The ad is marked shown before any listener is notified.
            adContext.markShown()
            listener?.onAdDisplayed(adRef.get()?.rewardedInterstitialAd)
            userFullScreenCallback?.onAdShowedFullScreenContent()
        }
    }

    override val callback: RewardedInterstitialAdLoadCallback get() = loadCallback

    override fun reset() {
        // The app callback is dropped before the base reset, so a reused handler cannot forward to
        // a previous ad's callback.
        userFullScreenCallback = null
        super.reset()
    }

    override val loadCallback: RewardedInterstitialAdLoadCallback get() = adLoadCallback

    /**
     * The listener is installed only once an internal listener exists. Without one, the ad keeps
     * the app's callback.
     */
    override fun applyFullScreenCallback() {
        listener?.let {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun release() {

    }
}
