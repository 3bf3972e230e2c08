/*
 * Wraps a Yandex BannerAdView so that the SDK's own handling sees each banner event before the
 * publisher's listener does. The constructor takes the publisher's BannerAdEventListener from the
 * mediation params and builds internalListener, which createAdView hands out. On load, the
 * internal listener builds the ad container and network params, then a coroutine creates the
 * network handler that becomes adListener. The publisher's onAdLoaded is posted to the main thread
 * when that coroutine finishes. Later events go to adListener, once it exists, then are logged and
 * forwarded to userListener.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexBannerMediator(mediationParams: MediationParams) : AdHandlerBase<BannerAdView>(mediationParams) {

    var userListener: BannerAdEventListener? = null
    private val internalListener: BannerAdEventListener

    init {
        // Null when the supplied listener is not a BannerAdEventListener, in which case no event
        // is forwarded to the publisher.
        userListener = mediationParams.getUserListener() as? BannerAdEventListener
        setUp()

        internalListener = object : BannerAdEventListener {

            override fun onAdLoaded() {
                onAdReady()
                val adInfo = buildAdInfo(adViewRef.get(), null, null)
                val adNetworkParams = createAdNetworkParams(adViewRef.get()!!, adInfo, "YandexMediationAdapter")
                // invokeOnCompletion fires however the coroutine ends, including the early return
                // below, so the publisher hears onAdLoaded even when no handler is set.
                adNetworkParams.scope.launch {
                    params = AdNetworkFactory.create(adNetworkParams)

                    // On a true result, adListener stays unset, so later clicks and returns reach
                    // only the publisher.
                    if (checkAdFormat(params, AdFormat.BANNER)) {
                        return@launch
                    }

                    adListener = params?.getHandler()
                    adListener?.onAdLoaded(params?.ensureReference())
                }.invokeOnCompletion {
                    // The publisher's listener is notified on the main thread once processing is done
                    IoDispatcherHolder.scope.launch(Dispatchers.Main) {
                        userListener?.onAdLoaded()
                    }
                }
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                Logger.log("Yandex onAdFailedToShow")
                userListener?.onAdFailedToLoad(adRequestError)
            }

            override fun onLeftApplication() {
                // Leaving the app is reported to the handler as a close.
                adListener?.onAdClosed()
                Logger.log("Yandex onLeftApplication")
                userListener?.onLeftApplication()
            }

            override fun onReturnedToApplication() {
                adListener?.onAdReturned(adViewRef.get())
                Logger.log("Yandex onLeftApplication")
                userListener?.onReturnedToApplication()
            }

            override fun onImpression(impressionData: ImpressionData?) {
                Logger.log("Yandex onAdImpression")
                userListener?.onImpression(impressionData)
            }

            override fun onAdClicked() {
                adListener?.onAdClicked()
                Logger.log("Yandex onAdClicked")
                userListener?.onAdClicked()
            }
        }
    }

    /**
     * id and type are not read; the container always carries the YANDEX sdk and BANNER format.
     */
    fun buildAdInfo(
        adView: BannerAdView?, id: String?, type: Any?
    ): AdContainer {
        // Every Yandex banner gets its ad unit as its entity id, which is also kept in adEntityId.
        adEntityId = adView!!.adUnitId
        return AdContainer(
            AdSdk.YANDEX,
            adView,
            AdFormat.BANNER,
            adEntityId
        )
    }

    fun onStart() {
    }

    fun onStop() {
    }

    override fun initBannerListener() {
    }

    override fun attachListener() {
    }

    /**
     * Returns the internal listener rather than a view.
     */
    override fun createAdView(): BannerAdEventListener? = internalListener
}
