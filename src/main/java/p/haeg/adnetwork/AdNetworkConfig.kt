/*
 * Turns one format's section of an ad-network config into typed detail objects that getters hand
 * out. Each of the five entries is parsed with Gson from its JSON text. An entry that is absent or
 * not a JSON object becomes a default-constructed details object, so no getter returns null once
 * loadAll has run. Subclasses may override loadAll, but it runs from this class's init block,
 * before any subclass initializers.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Base config object that extracts the `max_obj`, `g_obj`, `data`, `data_target` and `crid` details
 * from the json object stored under the given key of the passed in json object.
 */
open class AdNetworkConfig(
    configJson: JSONObject?,
    adFormat: String?
) : PlayerConfigHolder(configJson, adFormat) {

    /**
     * One Gson instance serves all five loaders.
     */
    val gson: Gson = GsonBuilder().create()

    /**
     * Starts as an empty object. It stays empty when configJson is null or lacks the key. It
     * becomes null when the key holds a non-object, for example a string; every loader then falls
     * back to defaults.
     */
    private var json: JSONObject? = JSONObject()
        get() = field

    init {
        if (configJson?.has(adFormat) == true) {
            json = configJson.optJSONObject(adFormat)
        }
        // Must follow the json selection above, since each loader reads json.
        loadAll()
    }

    fun getJsonObject() = json

    /**
     * Filled by loadAll; reading a getter before that, or after an override of loadAll that skips
     * a loader, throws UninitializedPropertyAccessException.
     */
    private lateinit var creativeId: RefStringConfigAdNetworksDetails

    fun getCreativeId(): RefStringConfigAdNetworksDetails {
        return creativeId
    }

    private lateinit var data: RefStringConfigAdNetworksDetails

    fun getData(): RefStringConfigAdNetworksDetails {
        return data
    }

    private lateinit var dataTarget: RefStringConfigAdNetworksDetails

    fun getDataTarget(): RefStringConfigAdNetworksDetails {
        return dataTarget
    }

    private lateinit var googleObject: RefGenericConfigAdNetworksDetails
    private lateinit var maxObject: RefGenericConfigAdNetworksDetails

    fun getGoogleObject(): RefGenericConfigAdNetworksDetails {
        return googleObject
    }

    fun getMaxObject(): RefGenericConfigAdNetworksDetails {
        return maxObject
    }

    fun loadCreativeId() {
        creativeId = json?.optJSONObject("crid")?.let {
            // A field whose JSON type cannot map to the target class makes Gson throw, and nothing
            // here catches it.
            gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails()

    }

    fun loadData() {
        data = json?.optJSONObject("data")?.let {
            gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun loadDataTarget() {
        dataTarget = json?.optJSONObject("data_target")?.let {
            gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun loadGoogleObject() {
        googleObject = json?.optJSONObject("g_obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun loadMaxObject() {
        maxObject = json?.optJSONObject("max_obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * The five loaders are independent, each reading only json, so their order does not matter.
     */
    open fun loadAll() {
        loadMaxObject()
        loadGoogleObject()
        loadData()
        loadDataTarget()
        loadCreativeId()
    }
}
