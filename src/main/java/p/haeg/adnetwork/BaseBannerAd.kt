package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk

/**
 * A banner's data holder whose parts are named as the Mintegral banner names them: the trackers read them through
 * AdDataHolder.
 */
abstract class BaseBannerAd : AdDataHolder {
    /** The id reported with the ad. */
    abstract fun getValue(extra: Any?): String?

    abstract fun onActivity(activity: Activity?)

    /** Reads the loaded ad's data. */
    abstract fun loadAd()

    abstract fun getMarkup(): String?

    abstract fun onAdHidden()

    abstract fun getAdSdk(): AdSdk

    abstract fun getContainer(): ViewGroup?

    abstract fun getAdSdkOrigin(): AdSdk

    abstract fun getSize(): AdSize

    override fun getSdk(): AdSdk = getAdSdk()

    override fun getMediationSdk(): AdSdk = getAdSdkOrigin()

    override fun getTrackingId(webView: Any?): String? = getValue(webView)

    override fun getAdContent(): String? = getMarkup()

    override val adContainer: ViewGroup?
        get() = getContainer()

    override fun getAdSize(): AdSize = getSize()

    override fun setActivity(activity: Activity?) = onActivity(activity)

    override fun pause() = onAdHidden()
}
