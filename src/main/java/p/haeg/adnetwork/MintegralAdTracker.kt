package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads the bid that a Mintegral ad keeps, an OpenRTB bid object found in the ad by reflection, as deep as the
 * config says for the mediator: its markup, creative id and impression URL.
 */
class MintegralAdTracker(
    private val config: AdWebViewConfigHolder,
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val reflectionId: ReflectionId,
) : AdAdapter<Any> {
    private var adRef: WeakReference<Any>? = null
    private var bid: JSONObject? = null

    override fun setAdReference(ref: WeakReference<Any>) {
        adRef = ref
    }

    fun startTracking() {
        bid = ReflectionHelper.find(reflectionId, JSONObject::class.java, adRef?.get(), config.objConfig.getActualMd(mediatorSdk, adFormat))
    }

    override fun getData(): Any? = bid

    fun getMarkup(): String? = field("adm")

    fun getCreativeId(): String? = field("crid")

    fun getImpressionUrl(): String? = field("nurl")

    private fun field(name: String): String? = bid?.optString(name)?.takeIf { it.isNotEmpty() }

    override fun release() {
        adRef = null
        bid = null
    }
}
