package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * What a Mintegral fullscreen handler knows of its loaded ad: the handler object, its unit and mediator; the
 * creative itself shows only in MBRewardVideoActivity, whose WebView the handler hands to the trackers.
 */
class MintegralAdInstance(
    ad: Any?,
    packageNames: List<String>?,
    private val container: AdContainer,
    eventBus: EventBus?,
) : BaseAdContainer(packageNames, eventBus) {
    init {
        viewRef = WeakReference(ad)
    }

    /** The interstitial handler's form: the ad's config stays with the handler, which finds the creative. */
    constructor(ad: Any?, packageNames: List<String>?, container: AdContainer, config: AdWebViewConfigHolder?, eventBus: EventBus?) :
        this(ad, packageNames, container, eventBus)

    override fun getSdkType(): AdSdk = AdSdk.MINTEGRAL

    override fun getNetwork(): AdSdk = container.adSdkOrigin

    override fun getAdUnitId(): String = container.placementId ?: ""

    override fun getSlotId(): String? = container.responseId

    override fun getAdSettings(): AdSize = container.getSizeOrDefault(container.adFormat)

    override fun onClear() {
        container.clear()
    }
}
