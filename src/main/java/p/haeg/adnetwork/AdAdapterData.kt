package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * A native ad's data as its wrapper checks it: the network and unit from the container (the network is the container's
 * own SDK when it has none other), the kind of creative, and what the extractor reads out of the ad once it loaded.
 */
class AdAdapterData(
    private val extractor: AdAdapter<Any>?,
    private val type: AdDataSource,
    private val adFormat: AdFormat,
    private val sdk: AdContainer,
    ad: Any?,
    private var eventBus: EventBus?,
) : AdDataHolder {
    private var adRef = WeakReference(ad)

    override fun getSdk(): AdSdk = sdk.adSdk.takeIf { it != AdSdk.NONE } ?: sdk.adSdkOrigin

    override fun getAdUnitId(): String = sdk.placementId ?: ""

    override fun getMediationSdk(): AdSdk = sdk.adSdkOrigin

    override fun getAdFormatType(): AdDataSource = type

    override fun getDataExtractor(): AdAdapter<*>? = extractor

    override fun getAdSize(): AdSize = sdk.getSizeOrDefault(adFormat)

    override val adContainer: ViewGroup?
        get() = adRef.get() as? ViewGroup

    override fun onAdLoaded(ad: Any?) {
        ad?.let { extractor?.setAdReference(WeakReference(it)) }
    }

    override fun destroy() {
        adRef.clear()
        extractor?.release()
        sdk.clear()
        eventBus = null
    }
}
