package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What the Unity banner handler knows of its banner: the view the publisher loaded (whose WebView the trackers
 * read) and the ad unit and mediator of its container.
 */
class UnityBannerAdapter(adView: Any?, private val container: AdContainer, private val mediator: UnityBannerConfig?) : AdDataHolder {
    private val viewRef = WeakReference(adView)

    fun getMediatorSdk(): AdSdk = container.adSdkOrigin

    override fun getSdk(): AdSdk = AdSdk.UNITY

    override fun getMediationSdk(): AdSdk = getMediatorSdk()

    override fun getAdUnitId(): String = container.placementId ?: ""

    override fun getResponseId(): String? = container.responseId

    override fun getAdSize(): AdSize = container.getSizeOrDefault(AdFormat.BANNER)

    override val adContainer: ViewGroup?
        get() = viewRef.get() as? ViewGroup ?: container.referent as? ViewGroup

    override fun release() {
        viewRef.clear()
        container.clear()
    }
}
