/*
 * Feeds the tag and HTML markup of an ad request to the base class's enrichWith, each keyed by its
 * MarkupType and returned as text. Content that passes AdUtils.isBase64 is decoded as UTF-8, and
 * anything else passes through unchanged.
 */
package p.haeg.adnetwork

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class DataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : DataEnricherBase(coroutineDispatcher), DataEnricherContract {

    override fun enrich(params: AdRequest, dataEnricherCallback: DataEnricherCallback) {
        enrichWith(
            params,
            dataEnricherCallback,
            MarkupType.TAG to {
                HtmlDataEnricher.sanitize(params.tagContent)
                params.tagContent.decodeBase64()
            },
            MarkupType.HTML to {
                HtmlDataEnricher.sanitize(params.htmlContent)
                params.htmlContent.decodeBase64()
            }
        )
    }

    /**
     * Null stays null, and empty or non-Base64 text is returned as is; if decoding throws, the
     * error is logged and the raw string is returned.
     */
    private fun String?.decodeBase64(): String? {
        return when {
            this == null -> null
            isNotEmpty() && AdUtils.isBase64(this) -> try {
                String(Base64.decode(this, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                Logger.logException(e)
                this
            }
            else -> this
        }
    }
}
