/*
 * The proxy replaces the listener read from the game's MaxAdView, and onDestroy sets that listener
 * back. Each load resets the adapter state, then a scheduled task builds a container from the
 * view's unit id and the MaxAd's network placement and credentials, gets the serving network's
 * handler from the factory and tells it of the load. Only then does the game hear of the load, on
 * the main thread. Display, hide and click reach the handler before the game.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

/**
 * Watches a MAX banner: it takes the place of the game's listener, read from MAX's banner implementation, builds the
 * handler of the network that served each loaded banner, and forwards every event to the game's listener.
 */
class MaxBannerAdapter(params: MediationParams) : AdHandlerBase<MaxAdView>(params) {
    var originalListener: MaxAdViewAdListener? = null

    val listenerProxy = object : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            resetAdState()
            val view = viewRef.get()
            // With the view gone there is nothing to build a container from, so the load goes
            // straight to the game.
            if (view == null) {
                originalListener?.onAdLoaded(ad)
                return
            }
            // The handler exists before the game hears of the load.
            CallbackScheduler.getInstance().schedule(CallbackTask { loadAd(view, ad) }) {
                ClassChecker.runOnMainThread { originalListener?.onAdLoaded(ad) }
            }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            originalListener?.onAdLoadFailed(adUnitId, error)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adHandler?.onAdDisplayed(null)
            originalListener?.onAdDisplayed(ad)
        }

        override fun onAdHidden(ad: MaxAd) {
            // Hiding only stops the handler; this adapter never calls its onAdClosed.
            adHandler?.onStop()
            originalListener?.onAdHidden(ad)
        }

        override fun onAdClicked(ad: MaxAd) {
            adHandler?.onAdClicked()
            originalListener?.onAdClicked(ad)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            originalListener?.onAdDisplayFailed(ad, error)
        }

        override fun onAdExpanded(ad: MaxAd) {
            originalListener?.onAdExpanded(ad)
        }

        override fun onAdCollapsed(ad: MaxAd) {
            originalListener?.onAdCollapsed(ad)
        }
    }

    init {
        this.init()
    }

    override fun initBannerListener() {
        // Read before the proxy is set on the view. A listener of another type leaves this null,
        // and the game then hears of no events.
        originalListener = viewRef.get()?.let { MaxAdUtils.getAdListener(it) } as? MaxAdViewAdListener
    }

    override fun attachListener() {
        viewRef.get()?.setListener(listenerProxy)
    }

    /** The game keeps its own MaxAdView; the SDK hands it nothing. */
    override fun createAdView(): Any? = null

    override fun onDestroy() {
        // The view gets back the game's listener, which may be null.
        viewRef.get()?.setListener(originalListener)
        super.onDestroy()
    }

    private fun loadAd(view: MaxAdView, ad: MaxAd) {
        adUnitId = view.adUnitId
        val container = AdContainer(AdSdk.MAX, view, AdFormat.BANNER, adUnitId)
        container.setNetworkAdUnitId(ad.networkPlacement)
        container.setExtraData(MaxAdUtils.getNetworkCredentials(ad))
        val network = AdNetworkFactory.create(createAdHandle(view, container, MaxAdUtils.getAdapterClassName(ad)))
        // With no result for the serving network, adResult and adHandler are not replaced and no
        // handler hears of the load.
        if (isAdResultMissing(network, AdFormat.BANNER)) return
        adResult = network
        adHandler = network?.getHandler()
        adHandler?.onAdLoaded(network?.ensureReference())
    }
}
