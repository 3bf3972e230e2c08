/*
 * Reads the banner ad network config. After the parent parses its own sections for the "banner"
 * format, the optional "m_obj" JSON object is turned into mediator details with Gson.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BigoBannerConfig(json: JSONObject?) : AdWebViewConfigHolder(json, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun parseConfigs() {
        super.parseConfigs()
        parseMediatorObject()
    }

    fun parseMediatorObject() {
        // An absent "m_obj" or a null json falls back to a default details object.
        mediatorObject = json
            ?.optJSONObject("m_obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }


}
