package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What IronSourceRewardedAd knows of its loaded rewarded ad: the creative id, bid and video flag
 * that its creative loader reads from the ad's server data.
 */
class AdProcessor(
    ad: Any?,
    features: FeatureManager?,
    private val adUnit: AdContainer,
    config: IronSourceRewardedConfig,
    eventBus: EventBus?,
) : BaseAdContainer(features?.getParams()?.getPackageNames(), eventBus) {
    private val loader = RewardedCreativeLoader(config, adUnit.adSdkOrigin, AdFormat.REWARDED, adUnit.placementId)

    init {
        viewRef = WeakReference(ad)
        loader.load()
        loader.setAdReference(WeakReference(ad))
    }

    override fun getSdk(): AdSdk = AdSdk.IRONSOURCE

    override fun getAdUnitId(): String = adUnit.placementId ?: ""

    override fun getMediationSdk(): AdSdk = adUnit.adSdkOrigin

    override fun getCreativeId(): String? = loader.creativeId

    override fun getTrackingId(webView: Any?): String? = loader.creativeId

    /** The ad's server data, its bid markup decoded in place. */
    override fun getAdContent(): String? = loader.data?.toString()

    override val adType: AdContentType
        get() = loader.contentType

    override fun getDataExtractor(): AdAdapter<*> = loader

    override fun destroy() {
        super.destroy()
        loader.release()
    }
}
