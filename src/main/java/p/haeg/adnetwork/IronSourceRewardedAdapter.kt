/*
 * Sits between IronSource's LevelPlay manual rewarded-video callbacks and the publisher's
 * listener, which is passed in as mediationParams.callback. callbackListener is the object handed
 * to IronSource through getSdkListener; it does its own tracking for each event and then forwards
 * the event to the publisher. On onAdReady it builds an AdContainer for the ad held in viewRef,
 * creates a network through AdNetworkFactory and gives the loaded ad to that network's handler.
 * Open, click and close events then go to the stored handler. Once onDestroy runs, forwarding
 * stops.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import java.lang.ref.WeakReference

class IronSourceRewardedAdapter(mediationParams: MediationParams) :
    AdHandlerBase<IronsourceRewardedAd>(mediationParams) {

    private var manualListener: LevelPlayRewardedVideoManualListener? = null

    init {
        // A callback of another type, or a null one, makes this cast throw.
        manualListener = mediationParams.callback as LevelPlayRewardedVideoManualListener
        init()
    }


    private val callbackListener = object : LevelPlayRewardedVideoManualListener {

        private fun getRewardedConfig(): IronSourceRewardedConfig {
            return AdSdkRegistry.getInstance()
                .getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED) as IronSourceRewardedConfig
        }

        override fun onAdReady(info: AdInfo?) {
            // State from the previous ad is cleared before this one is handled.
            resetAdState()
            Logger.logDebug("onAdAvailable in handler ............................................................................")
            Logger.logDebug("Current Ad info -> $info")
            if (info == null) {
                rewardedListener?.onAdReady(null)
                return
            }

            var loader: AdContainer? = null
            val adNetworkName = info.adNetwork
            // If the weak reference has been cleared, loader stays null.
            viewRef.get()?.let { ad ->
                loader = createAdContainer(ad, null, null)
            }
            // The IronSource instance id becomes the container's network ad unit id; this is
            // skipped when no container was built.
            loader?.setNetworkAdUnitId(info.instanceId)

            // With no ad or no context the ad is not watched, and readiness is forwarded directly.
            if (loader == null || AppHarbr.getContext() == null) {
                rewardedListener?.onAdReady(info)
                return
            }
            // The ad network named in info is mapped to an AdSdk before a network is created for
            // this context.
            AppHarbr.getContext()?.let { context ->
                loader?.setAdSdk(AdNetworkNameMapper.toAdSdk(info.adNetwork))
                loader?.let {
                    adResult = AdNetworkFactory.create(
                        createAdHandle(context, it, adNetworkName)
                    )
                    Logger.logDebug("adProvider -> $adResult")

                    // With no provider the ad is not watched, and the publisher is told it is ready.
                    if (isAdResultMissing(adResult, AdFormat.REWARDED)) {
                        Logger.logDebug("didNotFindAdProvider -> $adResult")
                        rewardedListener?.onAdReady(info)
                        return
                    }

                    // Kept so that the later open, click and close callbacks reach this handler.
                    adHandler = adResult?.getHandler()
                    adHandler?.let { adNetworkHandler ->
                        adNetworkHandler.onAdLoaded(adResult?.ensureReference())
                        Logger.logDebug(
                            "adNetworkHandler onAdLoaded was called -> $adNetworkHandler"
                        )
                    }

                    rewardedListener?.onAdReady(info)

                }
            }
        }

        override fun onAdLoadFailed(error: IronSourceError?) {
            rewardedListener?.onAdLoadFailed(error)
        }

        private fun handleAdInfo(info: AdInfo) {
            // With no publisher listener the interceptor is null, which clears mediatorHelper;
            // info and the listener are held only weakly.
            val rewardInterceptor = rewardedListener?.let { listener ->
                LevelPlayRewardedInterceptor.create(
                    MediationRewardInterceptorParams(
                        WeakReference(info),
                        adHandler!!.params.eventBus,
                        adContext,
                        getRewardedConfig(),
                        WeakReference(listener),
                    )
                )
            }
            this@IronSourceRewardedAdapter.mediatorHelper = rewardInterceptor
        }

        override fun onAdOpened(adInfo: AdInfo) {
            eventTracker.markShown()
            // The reward interceptor is set up before the handler learns of the display; both
            // steps are skipped when onAdReady stored no handler, so the non-null assertion in
            // handleAdInfo always sees a handler.
            adHandler?.let {
                handleAdInfo(adInfo)
                it.onAdDisplayed(viewRef.get())
            }
            rewardedListener?.onAdOpened(adInfo)
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
            rewardedListener?.onAdShowFailed(ironSourceError, adInfo)
        }

        override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
            adHandler?.onAdClicked()
            rewardedListener?.onAdClicked(placement, adInfo)
        }

        override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {
            // The reward reaches the publisher only when tryLoad accepts this adInfo.
            if (tryLoad(adInfo)) {
                rewardedListener?.onAdRewarded(placement, adInfo)
            }
        }

        override fun onAdClosed(adInfo: AdInfo) {
            eventTracker?.reset()
            Logger.logDebug("onAdClosed ----------------------------------------")
            adHandler?.onAdClosed()
            rewardedListener?.onAdClosed(adInfo)
        }
    }

    /**
     * Reads manualListener on every access, so after onDestroy it is null and each forwarding call
     * does nothing.
     */
    val rewardedListener: LevelPlayRewardedVideoManualListener?
        get() = manualListener

    fun createAdContainer(
        view: IronsourceRewardedAd,
        s: String?,
        o: Any?
    ): AdContainer {
        // A null or blank placement id falls back to IronSource's rewarded-video ad unit name: "
        // " gives that name, while "Home" stays "Home". The chosen id is also stored in adUnitId,
        // and s and o are ignored.
        var placementId =
            view.getPlacementId()?.let { pId -> if (pId.isBlank()) IronSource.AD_UNIT.REWARDED_VIDEO.toString() else pId }
                ?: IronSource.AD_UNIT.REWARDED_VIDEO.toString()
        this.adUnitId = placementId

        return AdContainer(
            AdSdk.IRONSOURCE,
            view,
            AdFormat.REWARDED,
            placementId

        )
    }

    override fun initBannerListener() {
    }

    override fun attachListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        manualListener = null
    }

    /**
     * Returns the same callbackListener instance on every call.
     */
    override fun createAdView(): LevelPlayRewardedVideoManualListener {
        return callbackListener
    }

    fun getSdkListener(): LevelPlayRewardedVideoManualListener {
        return createAdView()
    }
}
