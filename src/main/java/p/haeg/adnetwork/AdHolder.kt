package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.cancel

class AdHolder(
    val adUnit: AdContext?,
    val mediatorExtraData: AdContainer,
    adView: Any?,
    val eventBus: EventBus,
    val listener: AHListener? = null,
    val resource: AdQualityTimeoutListener? = null,
    val bidding: InAppBidding? = null,
    ) {

    /**
     * Held weakly so this holder never keeps the ad view alive; adView reads null once it is
     * collected.
     */
    private var adViewRef = WeakReference(adView)
    var tag: String = ""
    val scope = IoDispatcherHolder.scope()
    var container: ViewGroup? = null

    val adView: Any?
        get() = adViewRef.get()

    var loader: AdAdapter<*>? = null

    val isBidding: Boolean
        get() = bidding != null

    fun getMediatorData(): AdContainer {
        return mediatorExtraData
    }

    /** The mediator's data on the ad, as the in-app bidding handlers name it. */
    @get:JvmName("mediatorData")
    val mediatorData: AdContainer
        get() = mediatorExtraData

    /** Sets loader, as the in-app bidding factories call it. */
    @JvmName("useLoader")
    fun setLoader(loader: AdAdapter<*>?) {
        this.loader = loader
    }

    fun getAdContainer(): AdContainer = mediatorExtraData

    fun getAdAdapter(): AdAdapter<*>? = loader

    fun getDisplayHandler(): AdAdapter<*>? = loader

    /** The extractor of the loaded ad's data, under the name the handler factories give it. */
    fun getAdData(): AdAdapter<*>? = loader

    fun getMetaDataExtractor(): AdAdapter<*>? = loader

    /** Who hears that the ad is not verified yet: this holder, which tells its reporter; null without one. */
    fun getMediationListener(): AdHolder? = if (adUnit != null) this else null

    fun onAdNotVerified(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, adUnitId: String?, reason: com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason, creativeId: String?, landingUrl: String?) =
        adUnit?.track(ad, adFormat, adSdk, adUnitId, reason, resource, listener)

    /** What the holder knows of the creative before its handler reads it: nothing. */
    fun getCreativeId(): String? = null

    fun getLandingUrl(): String? = null

    fun setAdData(adData: AdAdapter<*>?) {
        loader = adData
    }

    /** The ad view, under the name some handlers give it. */
    val adObject: Any?
        get() = adView
    fun getAdSource(): AdAdapter<*>? = loader

    fun setAdView(adView: Any) {
        adViewRef = WeakReference(adView)
    }

    companion object Factory {

        /**
         * Placeholder with no SDK, a banner format, no view and its own event bus scope.
         */
        fun create(): AdHolder {
            return AdHolder(
                adUnit = AdContext(),
                mediatorExtraData = AdContainer(
                    AdSdk.NONE,
                    Any(),
                    AdFormat.BANNER
                ),
                adView = null,
                eventBus = EventBus(IoDispatcherHolder.scope())
            )
        }
    }

    /**
     * After this, coroutines on scope are cancelled, and new launches on it are cancelled at once.
     */
    fun destroy(){
        mediatorExtraData.clear()
        adViewRef.clear()
        resource?.reset()
        loader = null
        scope.cancel()
    }
}

/** The name many handlers give the holder of a loaded ad. */
typealias AdNetworkParams = AdHolder
