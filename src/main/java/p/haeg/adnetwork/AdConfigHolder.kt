/*
 * Reads the JSON object stored under the given key and turns its "obj" and "data" sub-objects into
 * typed ad network config details with Gson. A missing or non-object section yields a
 * default-constructed details object. Parsing runs once, from the init block, so both lateinit
 * fields are set by the end of construction.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfigHolder(json: JSONObject?, key: String?) :
    PlayerConfigHolder(json, key) {
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    val gson: Gson = GsonBuilder().create()
    var configJson: JSONObject? = JSONObject()


    fun parseDataConfig() {
        data =
            configJson?.optJSONObject("data")?.let {
                gson.fromJson(
                    it.toString(),
                    RefStringConfigAdNetworksDetails::class.java
                )
            } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObjConfig() {
        obj =
            configJson?.optJSONObject("obj")?.let {
                gson.fromJson(
                    it.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseConfigs() {
        parseObjConfig()
        parseDataConfig()
    }

    /**
     * Property initializers declared above run before this block, so gson and the empty configJson
     * already exist. If the key maps to something other than an object, optJSONObject returns
     * null, configJson becomes null, and both parses fall back to defaults.
     */
    init {
        if (json != null && json.has(key))
            configJson = json.optJSONObject(key)
        parseConfigs()
    }
}
