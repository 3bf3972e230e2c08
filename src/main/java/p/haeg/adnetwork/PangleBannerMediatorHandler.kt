/*
 * Wraps the publisher's Pangle banner load listener, taken from the mediation params, with
 * localAdListener, which createAdView hands out. On load, localAdListener stores the banner
 * weakly, attaches interactionListener and builds an AdContainer. On the handler's coroutine scope
 * it then creates a PangleBannerHandler, stores it as adHandler and feeds it the load, and only
 * after that tells the publisher's listener on the main thread. Load errors go straight to the
 * publisher, and click, dismiss and show events are forwarded to adHandler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PangleBannerMediatorHandler(
    mediationParams: MediationParams
) : AdHandlerBase<PAGBannerAd>(mediationParams) {

    /**
     * Casting the listener from the mediation params fails with ClassCastException at construction
     * if it is any other type.
     */
    var loadListener: PAGBannerAdLoadListener = mediationParams.callback as PAGBannerAdLoadListener

    init {
        init()
    }

    var localAdListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            resetAdState()
            // viewRef must be set before createAdWrapper runs, because that method reads the tag
            // id through a non-null assertion on it.
            this@PangleBannerMediatorHandler.viewRef = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            val oaAdWrapper = createAdWrapper(bannerAd, null, null)
            oaAdWrapper.setAdSdk(AdSdk.PANGLE)

            // When scope is null nothing launches, so no adapter is built and the publisher never
            // gets onAdLoaded.
            adContext?.launch {
                PangleBannerHandler(
                    AdHolder(
                        eventTracker,
                        oaAdWrapper,
                        bannerAd,
                        eventBus,
                        ahListener
                    )
                ).also {
                    this@PangleBannerMediatorHandler.adHandler = it
                }.onAdLoaded(bannerAd)
                // The adapter's onAdLoaded finishes first, so the publisher hears of the load only
                // after adHandler is set.
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(i: Int, message: String) {
            loadListener.onError(i, message)
        }
    }

    /**
     * Each callback calls adHandler with a safe call, so events that arrive before the adapter
     * exists are dropped.
     */
    val interactionListener = object : PAGBannerAdInteractionListener {
        override fun onAdClicked() {
            adHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            adHandler?.onAdDisplayed(viewRef?.get())
        }
    }

    /**
     * tagId is the "tag_id" entry of the stored banner's mediaExtraInfo when that entry is a
     * String, and null otherwise; a null ad is replaced by a plain Any.
     */
    fun createAdWrapper(ad: PAGBannerAd?, label: String?, extra: Any?): AdContainer = AdContainer(
        AdSdk.PANGLE,
        ad ?: Any(),
        AdFormat.BANNER,
        viewRef!!.get()?.mediaExtraInfo?.get("tag_id") as? String
    )

    /**
     * Left empty because the interaction listener is attached in onAdLoaded.
     */
    override fun initBannerListener() {
    }

    override fun attachListener() {
    }

    override fun createAdView(): PAGBannerAdLoadListener {
        return localAdListener
    }
}
