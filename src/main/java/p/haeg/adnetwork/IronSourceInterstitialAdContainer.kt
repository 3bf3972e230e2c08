package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * What IronSourceInterstitialAd knows of its loaded interstitial: who served it and its unit. Its
 * creative is only seen on display, in the WebView of IronSource's activity.
 */
class IronSourceInterstitialAdContainer(
    ad: Any?,
    activityNames: List<String>?,
    private val adUnit: AdContainer,
    eventBus: EventBus?,
) : BaseAdContainer(activityNames, eventBus) {
    init {
        viewRef = WeakReference(ad)
    }

    override fun getSdk(): AdSdk = AdSdk.IRONSOURCE

    override fun getAdUnitId(): String = adUnit.placementId ?: ""

    override fun getMediationSdk(): AdSdk = adUnit.adSdkOrigin
}
