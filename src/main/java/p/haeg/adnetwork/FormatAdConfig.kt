package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class FormatAdConfig(json: JSONObject?, format: String) :
    BaseAdConfig(json, format) {

    var objConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    var mediatorConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    /**
     * Both configs fall back to a default details object when "obj" or "m_obj" is absent, so they
     * are non-null after loadConfigs.
     */
    override fun loadConfigs() {
        super.loadConfigs()
        parseObjConfig()
        parseMediatorConfig()
    }

    private fun parseMediatorConfig() {
        mediatorConfig = json.optJSONObject("m_obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseObjConfig() {
        objConfig = json.optJSONObject("obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }


}
