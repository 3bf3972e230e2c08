package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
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
        // The cast throws unless the publisher listener is a non-null
        // LevelPlayRewardedVideoManualListener.
        manualListener = mediationParams.getPublisherListener() as LevelPlayRewardedVideoManualListener
        setup()
    }


    private val callbackListener = object : LevelPlayRewardedVideoManualListener {

        private fun getRewardedConfig(): IronSourceConfig {
            return AdSdkRegistry.getInstance()
                .getConfig(AdSdk.IRONSOURCE, AdFormat.REWARDED) as IronSourceConfig
        }

        override fun onAdReady(info: AdInfo?) {
            // This runs before any early return, so even a null info resets the ad first.
            resetAd()
            Logger.logDebug("onAdAvailable in handler ............................................................................")
            Logger.logDebug("Current Ad info -> $info")
            // With no info there is nothing to build a network from, so readiness is forwarded
            // directly.
            if (info == null) {
                rewardedListener?.onAdReady(null)
                return
            }

            var loader: AdContainer? = null
            val adNetworkName = info.adNetwork
            // If the weak reference has been cleared, loader stays null and the publisher never
            // receives onAdReady.
            adWeakRef.get()?.let { ad ->
                loader = createAdContainer(ad, null, null)
            }
            loader?.setNetworkAdUnitId(info.instanceId)

            // With no context, onAdReady is not forwarded either.
            ListenerRegistry.getInstance().getContext()?.let { context ->
                loader?.setAdSdk(AdNetworkNameMapper.toAdSdk(info.adNetwork))
                loader?.let {
                    adNetwork = AdNetworkFactory.create(
                        createAdNetworkParams(context, it, adNetworkName)
                    )
                    Logger.logDebug("adProvider -> $adNetwork")

                    // Returns without notifying the publisher when no provider matches.
                    if (didNotFindAdProvider(adNetwork, AdFormat.REWARDED)) {
                        Logger.logDebug("didNotFindAdProvider -> $adNetwork")
                        return
                    }

                    adNetworkHandler = adNetwork?.handler
                    adNetworkHandler?.let { adNetworkHandler ->
                        adNetworkHandler.onAdLoaded(adNetwork?.ensureReference())
                        Logger.logDebug(
                            "adNetworkHandler onAdLoaded was called -> $adNetworkHandler"
                        )
                    }

                    // The publisher hears about readiness only after the handler has received
                    // onAdLoaded.
                    rewardedListener?.onAdReady(info)

                }
            }
        }

        override fun onAdLoadFailed(error: IronSourceError?) {
            rewardedListener?.onAdLoadFailed(error)
        }

        private fun handleAdInfo(info: AdInfo) {
            // This is only called inside adNetworkHandler?.let, which the !! relies on. A missing
            // publisher listener yields null and clears any earlier interceptor.
            val rewardInterceptor = rewardedListener?.let { listener ->
                MediationRewardInterceptor.create(
                    MediationRewardInterceptorParams(
                        WeakReference(info),
                        adNetworkHandler!!.adData.adSdk,
                        adNetworkHandler!!.adData.adFormat,
                        getRewardedConfig(),
                        WeakReference(listener),
                    )
                )
            }
            this@IronSourceRewardedAdapter.rewardInterceptor = rewardInterceptor
        }

        override fun onAdOpened(adInfo: AdInfo) {
            adContext.start()
            adNetworkHandler?.let {
                // The interceptor must exist before the ad is displayed, so that onAdRewarded can
                // consult it.
                handleAdInfo(adInfo)
                it.onAdDisplayed(adWeakRef.get())
            }
            rewardedListener?.onAdOpened(adInfo)
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
            rewardedListener?.onAdShowFailed(ironSourceError, adInfo)
        }

        override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
            adNetworkHandler?.onAdClicked()
            rewardedListener?.onAdClicked(placement, adInfo)
        }

        override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {
            // shouldReward can withhold the reward from the publisher.
            if (shouldReward(adInfo)) {
                rewardedListener?.onAdRewarded(placement, adInfo)
            }
        }

        override fun onAdClosed(adInfo: AdInfo) {
            adContext?.stop()
            Logger.logDebug("onAdClosed ----------------------------------------")
            adNetworkHandler?.onAdClosed()
            rewardedListener?.onAdClosed(adInfo)
        }
    }

    val rewardedListener: LevelPlayRewardedVideoManualListener?
        get() = manualListener

    override fun createAdContainer(
        view: IronsourceRewardedAd,
        s: String?,
        o: Any?
    ): AdContainer {
        // A null or blank placement ID falls back to the rewarded-video ad unit name.
        var placementId =
            view.getPlacementId()?.let { pId -> if (pId.isBlank()) IronSource.AD_UNIT.REWARDED_VIDEO.toString() else pId }
                ?: IronSource.AD_UNIT.REWARDED_VIDEO.toString()
        this.placementId = placementId

        return AdContainer(
            AdSdk.IRONSOURCE,
            view,
            AdFormat.REWARDED,
            placementId

        )
    }

    override fun registerListeners() {
    }

    override fun unregisterListeners() {
    }

    override fun destroy() {
        super.destroy()
        // After this, rewardedListener reads null, so callbacks stop reaching the publisher.
        manualListener = null
    }

    override fun getMediationListener(): LevelPlayRewardedVideoManualListener {
        return callbackListener
    }

    /**
     * The SDK and mediation sides share one listener object.
     */
    override fun getSdkListener(): LevelPlayRewardedVideoManualListener {
        return getMediationListener()
    }
}
