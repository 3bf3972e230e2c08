/*
 * Holds the lookup details of Pangle banners: within its own section of the given JSON, the
 * "data", "crid" and "wv" entries are parsed with Gson into data, creative-id and WebView details.
 * All three are parsed at construction, so the lateinit getters are set once the object exists,
 * and a missing section or entry yields default details.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.GsonBuilder

import org.json.JSONObject

class PangleBannerConfig(playerObject: JSONObject?) : PlayerConfigHolder(playerObject, "banner") {

    private lateinit var creativeIdDetails: RefJsonConfigAdNetworksDetails
    private lateinit var dataDetails: RefJsonConfigAdNetworksDetails
    private lateinit var webViewDetails: RefGenericConfigAdNetworksDetails
    /**
     * Declared before the init block because Kotlin runs initializers in order, and
     * parseAllDetails needs gson and json already set.
     */
    private val gson = GsonBuilder().create()
    /**
     * Stays an empty object when the section is absent, so every optJSONObject lookup returns null
     * and the defaults apply.
     */
    private var json: JSONObject? = JSONObject()

    init {
        val key = this.adFormat
        if (playerObject != null && key != null && playerObject.has(key)) {
            json = playerObject.optJSONObject(key)
        }
        parseAllDetails()
    }

    fun setWebViewDetails(details: RefGenericConfigAdNetworksDetails) {
        this.webViewDetails = details
    }

    fun setCreativeIdDetails(details: RefJsonConfigAdNetworksDetails) {
        this.creativeIdDetails = details
    }

    fun setDataDetails(details: RefJsonConfigAdNetworksDetails) {
        this.dataDetails = details
    }

    fun getCreativeIdDetails(): RefJsonConfigAdNetworksDetails {
        return creativeIdDetails
    }

    fun getDataDetails(): RefJsonConfigAdNetworksDetails {
        return dataDetails
    }

    fun getWebViewDetails(): RefGenericConfigAdNetworksDetails {
        return webViewDetails
    }

    fun parseCreativeIdDetails() {
        // A null string makes Gson return null, which the elvis then turns into default details.
        setCreativeIdDetails(
            gson.fromJson(
                json?.optJSONObject("crid")?.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            ) ?: RefJsonConfigAdNetworksDetails()
        )
    }

    fun parseDataDetails() {
        setDataDetails(
            gson.fromJson(
                json?.optJSONObject("data")?.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            ) ?: RefJsonConfigAdNetworksDetails()
        )
    }

    fun parseWebViewDetails() {
        setWebViewDetails(
            gson.fromJson(
                json?.optJSONObject("wv")?.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            ) ?: RefGenericConfigAdNetworksDetails()
        )
    }

    fun parseAllDetails() {
        parseDataDetails()
        parseCreativeIdDetails()
        parseWebViewDetails()
    }
}
