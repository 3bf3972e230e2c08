package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class FormatAdConfig(json: JSONObject?, format: String) :
    AdWebViewConfigHolder(json, format) {

    /**
     * lateinit, not initialised: parseConfigs runs from the parent's init, before this class's
     * property initialisers, which would overwrite what it set.
     */
    lateinit var mediatorConfig: RefGenericConfigAdNetworksDetails
        private set

    /** The mediator's object's lookup, as the network resolvers name it. */
    val middleObj: RefGenericConfigAdNetworksDetails
        get() = mediatorConfig

    /**
     * The parent parses "obj", "wv" and "data"; "m_obj" falls back to a default details object
     * when absent, so mediatorConfig is set after construction.
     */
    override fun parseConfigs() {
        super.parseConfigs()
        parseMediatorConfig()
    }

    private fun parseMediatorConfig() {
        mediatorConfig = json?.optJSONObject("m_obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
