/*
 * Rewrites local file URLs in an ad request's tag and HTML markup before enrichment, using one
 * regex and one replacement function held in the companion.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class HtmlDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherBase(coroutineDispatcher), DataEnricherContract {

    override fun enrich(params: AdRequest, dataEnricherCallback: DataEnricherCallback) {
        enrichWith(
            params = params,
            dataEnricherCallback = dataEnricherCallback,
            MarkupType.TAG to {
                UrlSanitizer.sanitize(params.tagContent)
            },
            MarkupType.HTML to {
                UrlSanitizer.sanitize(params.htmlContent)
            }
        )
    }

    companion object UrlSanitizer {
        private val FILE_URL_PATTERN = Regex("""file:///[\w\d./_-]+\.""")

        object FileUrlRewriter : (MatchResult) -> CharSequence {
            override fun invoke(matchResult: MatchResult): CharSequence {
                return matchResult.value.replace("file:///", "mobile-sdk-file://")
            }
        }

        /**
         * Null input gives null, and text without a match comes back unchanged.
         */
        fun sanitize(input: String?): String? {
            return input?.replace(FILE_URL_PATTERN, FileUrlRewriter::invoke)
        }
    }
}
