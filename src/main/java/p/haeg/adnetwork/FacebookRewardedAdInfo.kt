package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * What the Audience Network handlers know of a loaded ad: the mediator's data of it, and the ad server's
 * JSON answer that the Audience Network ad keeps (its markup among it), which the trackers check.
 */
class FacebookRewardedAdInfo(
    ad: Any?,
    private val params: AdHolder,
    private val adInfo: AdContainer,
    eventBus: EventBus?,
) : BaseAdContainer(listOf(AUDIENCE_NETWORK_ACTIVITY), eventBus) {

    private val mediaData = AdResponseReader()

    init {
        viewRef = WeakReference(ad)
    }

    /** The Audience Network ad's answer is read from the ad found in the loaded one. */
    override fun onAdLoaded(ad: Any?) {
        mediaData.setAdReference(WeakReference(ad ?: viewRef?.get()))
    }

    /** The reader of the ad's JSON answer. */
    fun getMediaData(): AdAdapter<Any> = mediaData

    /** The mediator that served the ad, whose depth of the Audience Network ad the config gives. */
    fun getAdSdkSource(): AdSdk = adInfo.adSdkOrigin

    override fun getSdk(): AdSdk = AdSdk.FACEBOOK

    override fun getAdUnitId(): String = adInfo.placementId

    override fun getMediationSdk(): AdSdk = adInfo.adSdkOrigin

    override fun getAdContent(): String? = mediaData.data?.toString()

    override fun getTrackingId(webView: Any?): String? = adInfo.responseId

    override fun getDataExtractor(): AdAdapter<*> = mediaData

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
        mediaData.release()
        adInfo.clear()
    }

    /** Reads the JSON answer that an Audience Network ad keeps, within a few levels of the ad. */
    class AdResponseReader : AdAdapter<Any> {
        @Volatile
        private var data: JSONObject? = null

        override fun getData(): JSONObject? = data

        override fun setAdReference(ref: WeakReference<Any>) {
            data = ReflectionHelper.find(ReflectionId.UNCACHEABLE, JSONObject::class.java, ref.get(), ANSWER_DEPTH) ?: data
        }

        override fun release() {
            data = null
        }
    }

    companion object {
        const val AUDIENCE_NETWORK_ACTIVITY = "com.facebook.ads.AudienceNetworkActivity"
        private const val ANSWER_DEPTH = 2
    }
}
