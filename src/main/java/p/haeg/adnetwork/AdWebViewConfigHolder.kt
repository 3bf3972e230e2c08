package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdWebViewConfigHolder(config: JSONObject?, name: String?) :
    PlayerConfigHolder(config, name) {

    /**
     * Stays an empty object when config lacks name, so every parser falls back to defaults.
     */
    var json: JSONObject? = JSONObject()
        private set
    val gson: Gson = GsonBuilder().create()
    lateinit var dataConfig: RefStringConfigAdNetworksDetails
    lateinit var webViewConfig: RefGenericConfigAdNetworksDetails
    lateinit var objConfig: RefGenericConfigAdNetworksDetails

    /** The ad object's lookup, as the network resolvers name it. */
    val obj: RefGenericConfigAdNetworksDetails
        get() = objConfig

    /** Where the network's ad object sits, under the names its callers give objConfig. */
    val ad: RefGenericConfigAdNetworksDetails
        get() = objConfig
    val objConfigValue: RefGenericConfigAdNetworksDetails
        get() = objConfig
    val bannerObject: RefGenericConfigAdNetworksDetails
        get() = objConfig

    /** Where the ad's WebView sits, under the name its callers give webViewConfig. */
    val genericConfig: RefGenericConfigAdNetworksDetails
        get() = webViewConfig

    /** Where the ad's data sits: the field's name, its depth and, below it, the depth of its parts. */
    fun getDetails(): RefStringConfigAdNetworksDetails = dataConfig

    init {
        // optJSONObject yields null for a non-object value; the parsers then use defaults as well.
        if (config?.has(name) == true) {
            json = config.optJSONObject(name)
        }
        // Overrides of parseConfigs run here, before a subclass's own property initializers.
        parseConfigs()
    }

    /**
     * A missing "data" section gives default details, so dataConfig is always set after init.
     */
    fun parseDataConfig() {
        dataConfig =
            (json?.optJSONObject("data")?.toString()
                ?.let { gson.fromJson(it, RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails())
    }

    fun parseObjConfig() {
        objConfig =
            (json?.optJSONObject("obj")?.toString()
                ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails())
    }

    fun parseWebViewConfig() {
        webViewConfig =
            (json?.optJSONObject("wv")?.toString()
                ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails())
    }

    /** The entry under key parsed as type, or fallback when the section has no such object. */
    fun <T> parseDetails(key: String, type: Class<T>, fallback: T): T =
        json?.optJSONObject(key)?.let { gson.fromJson(it.toString(), type) } ?: fallback

    open fun parseConfigs() {
        parseObjConfig()
        parseWebViewConfig()
        parseDataConfig()
    }
}
