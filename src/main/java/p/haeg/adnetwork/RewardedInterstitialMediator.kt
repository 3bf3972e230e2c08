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
                notifyLoaded()
                val view = adRef.get() as AHGAMRewardedInterstitialAd?
                view?.setRewardedInterstitialAd(ad)

                // First adapter that answered without an error, or GAM itself
                val networkHint = buildString {
                    ad.responseInfo.adapterResponses.firstOrNull {
                        it.adError == null && !TextUtils.isEmpty(it.adapterClassName)
                    }?.adapterClassName?.let(::append)
                }.ifEmpty { AdSdk.GAM.getName() }

                // Runs on scope; the publisher's callbacks are moved back to the main thread
                // further down.
                scope.launch {
                val params = buildParams(adRef.get()!!, null, null)
                AdMobResponseParser.applyResponseCredentials(
                    ad.responseInfo,
                    params,
                )
                AdMobResponseParser.applyBiddingWinner(ad, params, networkHint)
                val loadCallback =
                    mediationParams.callback as? RewardedInterstitialAdLoadCallback
                adapter = AdNetworkFactory.create(
                    buildNetworkParams(ad, params, networkHint),
                )
                if (canShow(adapter, AdFormat.REWARDED_INTERSTITIAL)) return@launch
                listener = adapter?.handler
                listener?.onAdLoaded(adapter?.ensureReference())
                // This runs only after listener is set, because attachCallback installs the
                // forwarder only when listener is non-null.
                withContext(Dispatchers.Main) {
                    loadCallback?.onAdLoaded(ad)
                    // The publisher's full-screen callback must be saved before attachCallback
                    // replaces it with dismissCallback. In the other order the saved callback
                    // would be dismissCallback itself, and every event would forward to itself.
                    setFullScreenCallback(ad.fullScreenContentCallback)
                    attachCallback()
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

    fun setFullScreenCallback(callback: FullScreenContentCallback?) {
        fullScreenCallback = callback
    }

    fun buildParams(view: AHGAMRewardedInterstitialAd, gmaKey: String?, extra: Any?): AdContainer {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        unitId = rewardedInterstitialAd?.adUnitId
        return AdContainer(AdSdk.GAM, rewardedInterstitialAd!!, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitialAd.adUnitId)
    }

    override fun release() {
        // Clearing this stops the forwarder from reaching the publisher after release.
        fullScreenCallback = null
        super.release()
    }

    override fun onDetach() = Unit

    override fun attachCallback() {
        listener?.let {
            val view = adRef.get() as AHGAMRewardedInterstitialAd?
            view?.rewardedInterstitialAd?.fullScreenContentCallback = dismissCallback
        }
    }

    override fun getCallback(): RewardedInterstitialAdLoadCallback = loadCallback

    fun getFullScreenCallback(): FullScreenContentCallback? = fullScreenCallback

    override fun getLoadCallback(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    inner class FullScreenForwarder : FullScreenContentCallback() {

        private fun clearAd() {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.setRewardedInterstitialAd(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        /**
         * Closed is reported to listener at once. The publisher's dismiss and clearAd wait on
         * dispatcher.awaitEvents, so the ad stays referenced until that work is done.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            listener?.onAdClosed()
            dispatcher.awaitEvents {
                notifyLoaded()
                ClassAvailability.execute {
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
         * The tracker and listener see the show before the publisher's callback does.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            tracker.onShown()
            listener?.onAdShown(adRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
        }
    }

}
