package p.haeg.adnetwork

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sits between GAM and the publisher: GAM reports to loadCallback, and load results reach the
 * publisher's callback from mediationParams only after the ad has been analysed.
 */
class RewardedInterstitialMediator(mediationParams: MediationParams) :
    AdHandlerBase<AHGAMRewardedInterstitialAd>(mediationParams) {

    private var fullScreenCallback: FullScreenContentCallback? = null
    private val mediationParams = mediationParams

    private val loadCallback =
        object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                super.onAdLoaded(ad)
                resetAdState()
                val view = viewRef.get()
                view?.setRewardedInterstitialAd(ad)

                // First adapter that answered without an error, or GAM itself
                val networkHint = buildString {
                    ad.responseInfo.adapterResponses.firstOrNull {
                        it.adError == null && !TextUtils.isEmpty(it.adapterClassName)
                    }?.adapterClassName?.let(::append)
                }.ifEmpty { AdSdk.GAM.getName() }

                // Runs on scope; the publisher's callbacks are moved back to the main thread
                // further down.
                adContext.launch {
                val params = buildParams(viewRef.get()!!, null, null)
                AdMobResponseParser.applyResponseCredentials(
                    ad.responseInfo,
                    params,
                )
                AdMobResponseParser.applyBiddingWinner(ad, params, networkHint)
                val loadCallback =
                    mediationParams.callback as? RewardedInterstitialAdLoadCallback
                adResult = AdNetworkFactory.create(
                    createAdHandle(ad, params, networkHint),
                )
                // An ad that is not watched still reaches the publisher's load callback.
                if (isAdResultMissing(adResult, AdFormat.REWARDED_INTERSTITIAL)) {
                    withContext(Dispatchers.Main) { loadCallback?.onAdLoaded(ad) }
                    return@launch
                }
                adHandler = adResult?.getHandler()
                adHandler?.onAdLoaded(adResult?.ensureReference())
                // This runs only after adHandler is set, because attachListener installs the
                // forwarder only when adHandler is non-null.
                withContext(Dispatchers.Main) {
                    loadCallback?.onAdLoaded(ad)
                    // The publisher's full-screen callback must be saved before attachListener
                    // replaces it with dismissCallback. In the other order the saved callback
                    // would be dismissCallback itself, and every event would forward to itself.
                    setFullScreenCallback(ad.fullScreenContentCallback)
                    attachListener()
                }
                }
            }

            // Load failures go straight to the publisher with no analysis.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                val loadCallback =
                    this@RewardedInterstitialMediator.mediationParams.callback as? RewardedInterstitialAdLoadCallback
                loadCallback?.onAdFailedToLoad(loadAdError)
            }
        }

    /**
     * A single forwarder reads fullScreenCallback when each event fires, so a later
     * setFullScreenCallback still takes effect.
     */
    private val dismissCallback = FullScreenForwarder()

    init {
        // As in the interstitial and rewarded wrappers: an ad blocked on display has its activity
        // closed, and the dismissal is played through dismissCallback.
        val blockingOnDisplay = EventBusParams<Boolean>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY) {
            ClassChecker.runSafely { dismissCallback.onAdDismissedFullScreenContent() }
        }
        eventsData.add(blockingOnDisplay)
        eventBus.register(blockingOnDisplay)
    }

    fun setFullScreenCallback(callback: FullScreenContentCallback?) {
        fullScreenCallback = callback
    }

    fun buildParams(view: AHGAMRewardedInterstitialAd, gmaKey: String?, extra: Any?): AdContainer {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        adUnitId = rewardedInterstitialAd?.adUnitId
        return AdContainer(AdSdk.GAM, rewardedInterstitialAd!!, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitialAd.adUnitId)
    }

    override fun onDestroy() {
        // Clearing this stops the forwarder from reaching the publisher after release.
        fullScreenCallback = null
        super.onDestroy()
    }

    override fun initBannerListener() = Unit

    override fun attachListener() {
        adHandler?.let {
            val view = viewRef.get()
            view?.rewardedInterstitialAd?.fullScreenContentCallback = dismissCallback
        }
    }

    override fun createAdView(): RewardedInterstitialAdLoadCallback = loadCallback

    fun getFullScreenCallback(): FullScreenContentCallback? = fullScreenCallback

    fun getLoadCallback(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    inner class FullScreenForwarder : FullScreenContentCallback() {

        private fun clearAd() {
            viewRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            viewRef.get()?.setRewardedInterstitialAd(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        /**
         * Closed is reported to adHandler at once. The publisher's dismiss and clearAd wait on
         * eventBus.awaitEvents, so the ad stays referenced until that work is done.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adHandler?.onAdClosed()
            eventBus.awaitEvents(arrayOf(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION)) {
                resetAdState()
                ClassChecker.post {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAd()
            }
        }

        /**
         * A failed show also drops the ad, as a dismiss does.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAd()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        /**
         * The tracker and adHandler see the show before the publisher's callback does.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            eventTracker.markShown()
            adHandler?.onAdDisplayed(viewRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
        }
    }

}
