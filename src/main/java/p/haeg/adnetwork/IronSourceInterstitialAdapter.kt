package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

/**
 * Watches LevelPlay interstitials, standing in for the game's listener. LevelPlay tells of a ready ad
 * once one network's ad has loaded; the winner detector then finds which network's ad LevelPlay will
 * show, that network's handler watches it, and only then does the game hear that the ad is ready.
 * When an ad opens, the detector counts whether it was the one watched.
 */
class IronSourceInterstitialAdapter(mediationParams: MediationParams) :
    AdHandlerBase<IronsourceInterstitialAd>(mediationParams) {

    private var gameListener = mediationParams.callback as LevelPlayInterstitialListener?
    private var readyAdInfo: AdInfo? = null
    private val winnerDetector = InterstitialWinnerDetector(adContext, ::onWinnerFound, DETECTION_TIMEOUT_MS)

    private val listener = object : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) {
            resetAdState()
            readyAdInfo = adInfo
            winnerDetector.startAdStatusChecker(adInfo, POLL_INTERVAL_MS)
        }

        override fun onAdLoadFailed(error: IronSourceError) {
            gameListener?.onAdLoadFailed(error)
        }

        override fun onAdOpened(adInfo: AdInfo) {
            winnerDetector.isCurrentWinner(adInfo)
            eventTracker?.markShown()
            adHandler?.onAdDisplayed(viewRef.get())
            gameListener?.onAdOpened(adInfo)
        }

        override fun onAdShowFailed(error: IronSourceError, adInfo: AdInfo?) {
            gameListener?.onAdShowFailed(error, adInfo)
        }

        override fun onAdClosed(adInfo: AdInfo) {
            eventTracker?.reset()
            adHandler?.onAdClosed()
            gameListener?.onAdClosed(adInfo)
        }
    }

    init {
        init()
    }

    /** The handler of the winner's network watches the ad, which the game then hears is ready. */
    private fun onWinnerFound(winner: AdInfo?, notDetected: Boolean) {
        Logger.logDebug("LevelPlay interstitial winner -> $winner" + if (notDetected) " (not detected)" else "")
        val ad = viewRef.get()
        if (winner != null && ad != null) {
            adUnitId = ad.placementId?.takeIf { it.isNotBlank() } ?: IronSource.AD_UNIT.INTERSTITIAL.toString()
            val adContainer = AdContainer(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, adUnitId)
            adContainer.setNetworkAdUnitId(winner.instanceId)
            adContainer.setAdSdk(AdNetworkNameMapper.toAdSdk(winner.adNetwork))
            adResult = AdNetworkFactory.create(createAdHandle(ad, adContainer, winner.adNetwork))
            if (!isAdResultMissing(adResult, AdFormat.INTERSTITIAL)) {
                adHandler = adResult.getHandler()
                adHandler?.onAdLoaded(adResult.ensureReference())
            }
        }
        val ready = readyAdInfo
        ClassChecker.post { gameListener?.onAdReady(ready) }
    }

    override fun initBannerListener() {
    }

    override fun attachListener() {
    }

    override fun createAdView(): LevelPlayInterstitialListener = listener

    override fun onDestroy() {
        winnerDetector.stopStatusChecker()
        gameListener = null
        super.onDestroy()
    }

    private companion object {
        const val DETECTION_TIMEOUT_MS = 3000L
        const val POLL_INTERVAL_MS = 500L
    }
}
