package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * What the handler knows of a loaded AdMob rewarded ad: the ad (held weakly), its unit and the
 * mediator that served it. The creative itself is read by the media tracker. Once the ad is
 * blocked, the base closes AdMob's activity.
 */
internal class AdMobRewardedAd(
    ad: Any?,
    blockedActivityNames: List<String>?,
    private val adUnit: AdContainer,
    eventBus: EventBus?
) : BaseAdContainer(blockedActivityNames, eventBus) {

    init {
        viewRef = ad?.let { WeakReference(it) }
    }

    override fun getSdk(): AdSdk = AdSdk.ADMOB

    override fun getAdUnitId(): String = adUnit.placementId

    override fun getMediationSdk(): AdSdk = adUnit.adSdkOrigin

    /** The handler releases its data holder when it is destroyed: stop watching for the ad's activity. */
    override fun release() = destroy()
}
