/*
 * Wires a banner into the shared feature pipeline. The constructor builds a FeatureManager from
 * the holder's event bus, scope and mediator data, then binds the holder's view at once. bindAd
 * wraps that view weakly, together with a reader it gets from the registry. BannerData then
 * answers the pipeline's questions by delegating to that reader until release drops both.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Watches a Chartboost banner: its data holder reads the banner's markup and creative id, and the
 * trackers find the creative's WebView in the banner.
 */
class ChartboostBannerHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.CHARTBOOST,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    )
) {
    init {
        // Binds during construction, with whatever view the holder still references; if the weak
        // view has been collected, null is passed.
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), null, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        // The cast requires the registry to hold an AdConfig for this SDK and format; anything
        // else throws ClassCastException here.
        val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER) as AdConfig
        adObject = BannerData(WeakReference(adView), ad, ChartboostBannerReader(config))
    }

    private class BannerData(
        private val banner: WeakReference<Any?>,
        private val ad: AdContainer,
        private val extractor: ChartboostBannerReader,
    ) : AdDataHolder {
        override fun getSdk(): AdSdk = AdSdk.CHARTBOOST

        override fun getAdUnitId(): String = ad.placementId

        override fun getMediationSdk(): AdSdk = ad.adSdkOrigin

        override fun getAdContent(): String? = extractor.adData

        /**
         * A blank id is reported as null, so callers see either a real id or none.
         */
        override fun getCreativeId(): String? = extractor.creativeId.ifBlank { null }

        override val adContainer: ViewGroup?
            get() = banner.get() as? ViewGroup

        override fun getDataExtractor(): AdAdapter<*> = extractor

        override fun onAdLoaded(ad: Any?) {
            // A null loaded ad leaves the reader's earlier reference in place.
            ad?.let { extractor.setAdReference(WeakReference(it)) }
        }

        override fun release() {
            extractor.release()
            banner.clear()
        }
    }
}
