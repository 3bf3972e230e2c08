/*
 * When an ad request's JSON content holds a VAST payload wrapped in a tns Ad element with a CDATA
 * section, the payload is replaced with its parsed form. The content is then handed to sanitize.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherBase(coroutineDispatcher), DataEnricherContract {

    companion object {
        private const val VAST_CONTENT = "ge_vast_content"
        private const val NIMBUS_ADS_XML = "</tns:Ad>"
        private const val CDATA_START = "<![CDATA["
        private const val CDATA_END = "]]>"
    }

    private fun enrichVastContent(param: JSONObject?): JSONObject? {
        return param?.let { adParams ->
            val content: String? = getVastContent(adParams)
            // Only content containing the closing tns:Ad tag is parsed. Missing content reads as
            // an empty string and is returned as is.
            if (content?.contains(NIMBUS_ADS_XML) == false) return@let adParams
            val startIndex = content?.indexOf(CDATA_START) ?: return@let adParams
            if (startIndex < 0) return@let adParams
            val endIndex = content.indexOf(CDATA_END)
            // For "<![CDATA[<VAST/>]]></tns:Ad>" the start is 0, the text begins at 9 and ends at
            // 16, giving "<VAST/>".
            enrichVastContent(adParams, ClassChecker.substring(content, startIndex + CDATA_START.length, endIndex))
        }
    }

    private fun getVastContent(adParams: JSONObject) =
        adParams.optString(VAST_CONTENT, "")

    private fun enrichVastContent(adParams: JSONObject, content: String?) =
        adParams.put(VAST_CONTENT, VastParser.parse(content))

    override fun enrich(params: AdRequest, dataEnricherCallback: DataEnricherCallback) {
        enrichWith(
            params = params,
            dataEnricherCallback = dataEnricherCallback,
            MarkupType.CONTENT to {
                // Runs first and changes params.content in place, so sanitize receives the parsed
                // payload.
                enrichVastContent(params.content)
                sanitize(params.content)
            },
        )
    }
}
