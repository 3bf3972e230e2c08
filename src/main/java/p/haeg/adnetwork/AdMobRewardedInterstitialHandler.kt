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
            resetAdState()
            // The ad is stored before the coroutine starts, because createAdInfo reads it back
            // through viewRef and throws if it is missing.
            viewRef.get()?.setRewardedInterstitialAd(rewardedInterstitialAd)

            // First adapter that loaded without error, falling back to AdMob itself
            val adapterClassName = rewardedInterstitialAd.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                ?.adapterClassName ?: AdSdk.ADMOB.getName()

            // The rest of the load handling runs in a coroutine. Only the app-facing callbacks are
            // switched to the main thread.
            adContext.launch {
                val originalAdInfo = createAdInfo(viewRef.get()!!, null, null)
                AdMobResponseParser.applyResponseCredentials(rewardedInterstitialAd.responseInfo, originalAdInfo)
                AdMobResponseParser.applyBiddingWinner(rewardedInterstitialAd, originalAdInfo, adapterClassName)

                val fallbackCallback: RewardedInterstitialAdLoadCallback? =
                    mediationParams.callback as? RewardedInterstitialAdLoadCallback
                val networkParams = createAdHandle(rewardedInterstitialAd, originalAdInfo, adapterClassName)
                adResult = AdNetworkFactory.create(networkParams)

                // When this is true, the ad is not watched: the app's load callback still receives
                // onAdLoaded, and no full-screen listener is installed.
                if (isAdResultMissing(adResult, AdFormat.REWARDED_INTERSTITIAL)) {
                    withContext(Dispatchers.Main) {
                        fallbackCallback?.onAdLoaded(rewardedInterstitialAd)
                    }
                    return@launch
                }

                adHandler = adResult?.getHandler()
                adHandler?.onAdLoaded(adResult?.ensureReference())

                // App-facing load and full-screen callbacks are delivered on the main thread.
                withContext(Dispatchers.Main) {
                    fallbackCallback?.onAdLoaded(rewardedInterstitialAd)
                    // The app's own callback is captured before attachListener replaces
                    // it. Reversing these steps would capture fullScreenListener itself, and the
                    // app would get no events.
                    userFullScreenCallback = rewardedInterstitialAd.fullScreenContentCallback
                    attachListener()
                }
            }
        }

        // The failure is forwarded only if the app's callback is a
        // RewardedInterstitialAdLoadCallback. Otherwise it is dropped.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            (mediationParams.callback as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(error)
        }
    }

    private val fullScreenListener: AdMobRewardedInterstitialHandler.FullScreenListener =
        FullScreenListener()

    init {
        // As in the interstitial and rewarded wrappers: an ad blocked on display has its activity
        // closed, and the dismissal is played through fullScreenListener.
        val blockingOnDisplay = EventBusParams<Boolean>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY) {
            ClassChecker.runSafely { fullScreenListener.onAdDismissedFullScreenContent() }
        }
        eventsData.add(blockingOnDisplay)
        eventBus.register(blockingOnDisplay)
    }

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
            viewRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            viewRef.get()?.setRewardedInterstitialAd(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            adHandler?.onAdClicked()
            userFullScreenCallback?.onAdClicked()
        }

        /**
         * The internal listener hears of the close at once. The app's callback and the reference
         * cleanup wait until eventBus has run the duration-limit listeners.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adHandler?.onAdClosed()
            eventBus.awaitEvents(arrayOf(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION)) {
                resetAdState()
                ClassChecker.post {
                    userFullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAdReferences()
            }
        }

        /**
         * A failed show is passed only to the app's callback, not to adHandler. References are then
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
            eventTracker.markShown()
            adHandler?.onAdDisplayed(viewRef.get()?.rewardedInterstitialAd)
            userFullScreenCallback?.onAdShowedFullScreenContent()
        }
    }

    override fun createAdView(): RewardedInterstitialAdLoadCallback = loadCallback

    override fun onDestroy() {
        // The app callback is dropped before the base onDestroy, so a reused handler cannot forward
        // to a previous ad's callback.
        userFullScreenCallback = null
        super.onDestroy()
    }

    val loadCallback: RewardedInterstitialAdLoadCallback get() = adLoadCallback

    /**
     * The listener is installed only once an internal listener exists. Without one, the ad keeps
     * the app's callback.
     */
    override fun attachListener() {
        adHandler?.let {
            viewRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun initBannerListener() {

    }
}
