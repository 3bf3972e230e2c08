package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Runs an enricher's sources on its dispatcher: each source's value replaces the request's markup
 * of that kind (a source that fails leaves it as it was), then the callback gets the request.
 */
abstract class DataEnricherBase(private val coroutineDispatcher: CoroutineDispatcher) {

    fun enrichWith(
        params: AdRequest,
        dataEnricherCallback: DataEnricherCallback,
        vararg sources: Pair<MarkupType, () -> Any?>,
    ) {
        CoroutineScope(SupervisorJob() + coroutineDispatcher).launch {
            for ((type, source) in sources) {
                try {
                    val value = source()
                    when (type) {
                        MarkupType.TAG -> params.tagContent = value as String?
                        MarkupType.HTML -> params.htmlContent = value as String?
                        MarkupType.CONTENT -> params.content = value as JSONObject?
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
            dataEnricherCallback.onEnriched(params)
        }
    }
}
