/*
 * Wraps a Prebid BannerView so its events reach an ad handler as well as the publisher's own
 * listener. The internal listener replaces the banner's listener, and its onAdLoaded calls onLoad.
 * onLoad finds the BannerEventHandler inside the ad by reflection. It then either passes an
 * embedded banner to GoogleAdapterHelper or builds a Prebid ad container and ad network. Each
 * event is then forwarded to the listener that initBannerListener read from the banner view.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

class PrebidBannerAdapter(
    private val mediationParams: MediationParams,
) : AdHandlerBase<BannerView>(mediationParams) {

    private var adListener: BannerViewListener? = null
    private lateinit var internalAdListener: BannerViewListener

    /**
     * internalAdListener is lateinit, so it is built before init() and before any later
     * attachListener or createAdView call, because reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    init {
        createInternalListener()
        init()
    }

    override fun onLoad(adObject: Any?) {
        resetAdState()
        // A null ad, or any failed reflective lookup below, returns before the publisher listener
        // hears of the load.
        if (adObject == null) {
            return
        }
        val bannerEventHandler =
            ReflectionHelper.findObjectOfType(BannerEventHandler::class.java, adObject, 0) ?: return

        val embeddedBannerField = ActivityProvider.findFieldByName(
            bannerEventHandler.javaClass,
            "embeddedBanner",
        )?.apply {
            isAccessible = true
        } ?: return
        // Use the event handler's embedded banner when it has one, otherwise the Prebid banner itself.
        val embeddedBanner = embeddedBannerField.get(bannerEventHandler)
        if (embeddedBanner != null) {
            GoogleAdapterHelper(mediationParams).handleAd(embeddedBanner)
        } else {
            // This cast and the one below throw ClassCastException if the loaded object is not a
            // BannerView.
            prebidAdLoaded(adObject as BannerView, bannerEventHandler)
        }
        adListener?.onAdLoaded(adObject as BannerView)
    }

    fun prebidAdLoaded(
        adObject: BannerView,
        bannerEventHandler: BannerEventHandler,
    ) {
        val id = PrebidBannerHelper.getId(bannerEventHandler)
        val adParams = createPrebidAdParams(adObject, id, null)
        // Width comes from the first configured size and height from the last, so sizes iterating
        // as 320x50 then 300x250 give 320x250, and an empty collection makes first() throw.
        val size = adObject.bidResponse.adUnitConfiguration.sizes
        adParams.setSize(
            AdSize(
                AdFormat.BANNER,
                size.first().width,
                size.last().height,
            )
        )
        adNetwork = AdNetworkFactory.create(
            createAdNetworkParams(adObject, adParams, "PrebidBannerAdapter")
        )
        // The handler is taken from the newly created network and is given that network's ad
        // object.
        adHandler = adNetwork?.getHandler()
        adHandler?.onAdLoaded(adNetwork?.getAdObject())
    }

    fun createPrebidAdParams(
        adObject: BannerView,
        id: String?,
        data: Any?,
    ): AdContainer {
        return AdContainer(AdSdk.PREBID, adObject, AdFormat.BANNER, id)
    }

    override fun initBannerListener() {
        try {
            adViewReference.get()?.let {
                // Reads the banner's field of type BannerViewListener, which is the listener that
                // events are forwarded to, and a value of any other type leaves adListener null.
                adListener = ActivityProvider.getFieldValue(it,
                    ActivityProvider.findFieldByType(it::class.java, "BannerViewListener")
                ) as? BannerViewListener
            }
        } catch (ex: Exception) {
            // Any reflection failure is reported as a missing listener and logged rather than
            // thrown.
            ErrorReporter.reportError(
                ErrorType.MISSING_AD_LISTENER,
                "BannerViewListener",
                "Missing Prebid BannerViewListener"
            )
            Logger.logException(ex)
        }
    }

    override fun attachListener() {
        // Only attach once the internal listener has been created.
        if (this::internalAdListener.isInitialized) {
            adViewReference.get()?.setBannerListener(internalAdListener)
        }
    }

    fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdLoaded(bannerView: BannerView?) {
                onLoad(bannerView)
            }

            override fun onAdDisplayed(bannerView: BannerView?) {
                // Display is the only event also passed to adHandler, while failures, clicks and
                // closes go only to adListener.
                adHandler?.onAdDisplayed(bannerView)
                adListener?.onAdDisplayed(bannerView)
            }

            override fun onAdFailed(bannerView: BannerView?, exception: AdException?) {
                adListener?.onAdFailed(bannerView, exception)
            }

            override fun onAdClicked(bannerView: BannerView?) {
                adListener?.onAdClicked(bannerView)
            }

            override fun onAdClosed(bannerView: BannerView?) {
                adListener?.onAdClosed(bannerView)
            }
        }
    }

    override fun createAdView(): BannerViewListener {
        return internalAdListener
    }

}
