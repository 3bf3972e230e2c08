package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk

/**
 * What a handler knows of its loaded ad: who served it, its unit, and the creative that the
 * trackers check against the block list.
 */
interface AdDataHolder {
    fun getSdk(): AdSdk

    fun getAdUnitId(): String

    fun getMediationSdk(): AdSdk = AdSdk.NONE

    /** The creative's id, read from the ad or, when given, from its WebView. */
    fun getTrackingId(webView: Any?): String? = null

    /** The creative's markup or JSON, when the ad object holds it. */
    fun getAdContent(): String? = null

    fun getLandingUrl(): String? = null

    /** getDataExtractor and setActivity, under the names some handlers call them. */
    fun getExtractor(): AdAdapter<*>? = getDataExtractor()

    fun onActivityDisplayed(activity: Any?) = setActivity(activity as? Activity)

    fun attachActivity(activity: Activity?) = setActivity(activity)

    fun onActivityResumed(activity: Activity?) = setActivity(activity)

    fun onConfigUpdated() = refreshConfig()

    fun getCreativeId(): String? = null

    fun getResponseId(): String? = null

    fun getAdSize(): AdSize? = null

    fun canMatchBlockList(): Boolean = true

    val adType: AdContentType
        get() = AdContentType.UNKNOWN

    val adContainer: ViewGroup?
        get() = null

    fun getDataExtractor(): AdAdapter<*>? = null

    fun getAdAdapter(): AdAdapter<*>? = getDataExtractor()

    /** Which kind of creative the holder's data is (a native ad with or without video...), when it knows. */
    fun getAdFormatType(): AdDataSource? = null

    fun getVideoUrl(): String? = null

    fun onAdLoaded(ad: Any?) {}

    fun setActivity(activity: Activity?) {}

    fun refreshConfig() {}

    fun isEnabled(): Boolean = true

    fun shouldSkip(request: AdRequest?): Boolean = false

    fun registerForegroundListener() {}

    fun release() {}

    /** The publisher stopped using the ad for now: what the holder read may be read again. */
    fun pause() {}

    fun destroy() {}
}
