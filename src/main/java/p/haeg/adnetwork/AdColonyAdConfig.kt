package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/** Config of one AdColony ad format section, with its WebView poller ("poller") and creative-id JSON ("cid"). */
open class AdColonyAdConfig(obj: JSONObject?, adFormat: String) :
    AdWebViewConfigHolder(obj, adFormat) {

    // lateinit: parseConfigs runs from the parent's init, before initialisers here would.
    lateinit var pollerConfig: RefDynamicPollerConfigAdNetworksDetails
        private set
    lateinit var details: RefJsonConfigAdNetworksDetails
        private set

    override fun parseConfigs() {
        super.parseConfigs()
        pollerConfig = parseDetails(
            "poller",
            RefDynamicPollerConfigAdNetworksDetails::class.java,
            RefDynamicPollerConfigAdNetworksDetails()
        )
        details = parseDetails("cid", RefJsonConfigAdNetworksDetails::class.java, RefJsonConfigAdNetworksDetails())
    }
}
