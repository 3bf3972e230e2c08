/*
 * Holds what is read from a Prebid bid for one ad. The constructor fetches the config through the
 * registry, and parseMarkup sorts the markup into VAST, JSON or MRAID. Reflection helpers pull
 * strings out of Prebid objects using the config's details. The flags and getters only read
 * dataType, which parseMarkup sets.
 */
package p.haeg.adnetwork

import android.os.Bundle
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import java.lang.ref.WeakReference

abstract class PrebidMetaData(val adnetworkParams: AdHolder) : AdAdapter<Any> {

    var config: PrebidConfig? = null

    var adUnitId: String = ""
    var adType = AdContentType.UNKNOWN
    var dataType = DataType.UNKNOWN
    var mraidMarkup: String? = null
    var vastMarkup: String? = null
    var jsonData: JSONObject? = null

    /**
     * This runs during construction. The cast throws if the registry adapter for the mediator SDK
     * and format is missing or is not a PlayerAdapter.
     */
    init {
        loadConfig()
    }

    open val isJson: Boolean get() = dataType == DataType.JSON
    open val isVast: Boolean get() = dataType == DataType.VAST
    val isVastResponse: Boolean get() = isVast

    /** dataType, as the factories read it. */
    @JvmName("dataTypeOf")
    fun getDataType(): DataType = dataType

    override fun getData(): JSONObject? {
        return jsonData
    }

    fun extractPrebidString(prebidData: Any, key: String): String? {
        // The result is null when no tag is loaded, when its result is not a map, when the map is
        // empty or when the value is not a String.
        val tag = AdTagLoader.loadTag(
            ReflectionId.UNCACHEABLE,
            prebidData,
            key,
            config?.getDetails()?.md
        )
        // The string is the value of the first map entry
        return ((tag?.resultData as? Map<*, *>)?.toList()?.firstOrNull()?.second as? String)
    }

    /** extractPrebidString on the Prebid data it is called on. */
    @JvmName("extractPrebidStringOf")
    fun Any.extractPrebidString(key: String): String? = extractPrebidString(this, key)

    /** extractBundleString on the Prebid data it is called on. */
    @JvmName("extractBundleStringOf")
    fun Any.extractBundleString(key: String): String? = extractBundleString(this, key)

    /** What was read of the bid stays: it tells the creative, not the ad object. */
    override fun release() {}

    /**
     * Fields for the other kinds are not cleared, so a second call keeps markup stored by the
     * first.
     */
    fun parseMarkup(markup: String?) {
        if (markup == null) {
            return
        }
        try {
            // Prefixes are matched exactly, with no trimming: "<?xml ..." gives VAST and VIDEO,
            // "{"a":1}" gives JSON and NORMAL, and " <?xml" with a leading space falls through to
            // MRAID.
            if (markup.startsWith("<?xml")) {
                dataType = DataType.VAST
                vastMarkup = markup
                adType = AdContentType.VIDEO
            } else if (markup.startsWith("{")) {
                dataType = DataType.JSON
                // If the JSON fails to parse, dataType is already JSON while jsonData and adType
                // keep their earlier values, and the exception is swallowed.
                jsonData = JSONObject(markup)
                adType = AdContentType.NORMAL
            } else {
                dataType = DataType.MRAID
                mraidMarkup = markup
                adType = AdContentType.MRAID
            }
        } catch (_: Exception) {
        }
    }

    // >>> Bundle
    fun extractBundleString(prebidData: Any, key: String): String? {
        val field = ReflectionHelper.findField(
            ReflectionId.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData,
            config?.getDetails()?.md
        )
        // The result is null when the field is not found or is not a Bundle.
        return (field as? Bundle)?.getString(key)
    }

    // >>> UrlResponse
    fun extractUrlResponse(adView: WeakReference<Any>): String? {
        var ret: String? = null
        val response = ReflectionHelper.findField(
            ReflectionId.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            config?.getResponseDetails()?.md
        )
        // The result is null when no BaseNetworkTask field is found or its get() returns null.
        if (response != null) {
            val result: BaseNetworkTask.GetUrlResult? = (response as BaseNetworkTask).get()
            if (result != null) {
                ret = result.responseString
            }
        }
        return ret
    }

    private fun loadConfig() {
        val configHolder = AdSdkRegistry.getInstance().getAdapter(
            adnetworkParams.mediatorData.mediatorSdk,
            adnetworkParams.mediatorData.adFormat
        )
        config = (configHolder as PlayerAdapter).getRepository()
    }
}
