package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.inmobi.ads.InMobiNative
import java.lang.ref.WeakReference

/**
 * An InMobi native ad's data for its check: the unit and mediator from the container, the landing page, and the
 * ad's custom content (the JSON it was served with) as what its extractor reads.
 */
class InMobiNativeDataExtractor(ad: Any, private val container: AdContainer) : AdDataHolder, AdAdapter<Any> {
    private var adRef = WeakReference(ad)

    private val nativeAd: InMobiNative?
        get() = if (ClassChecker.isAvailable("com.inmobi.ads.InMobiNative")) adRef.get() as? InMobiNative else null

    override fun getSdk(): AdSdk = AdSdk.INMOBI

    override fun getAdUnitId(): String = container.placementId ?: ""

    override fun getMediationSdk(): AdSdk = container.adSdkOrigin

    override fun getLandingUrl(): String? = nativeAd?.adLandingPageUrl

    override fun getAdFormatType(): AdDataSource = AdDataSource.NATIVE_AD

    override fun getDataExtractor(): AdAdapter<*> = this

    override fun getData(): Any? = nativeAd?.customAdContent

    override fun setAdReference(ref: WeakReference<Any>) {
        adRef = ref
    }

    override fun release() {
        adRef.clear()
    }

    override fun destroy() {
        release()
        container.clear()
    }
}
