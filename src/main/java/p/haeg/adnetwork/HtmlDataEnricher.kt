package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class HtmlDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequest, dataEnricherCallback: DataEnricherCallback) {
        enrichWithSources(
            params = params,
            dataEnricherCallback = dataEnricherCallback,
            EnrichmentSourceType.TAG to {
                UrlSanitizer.sanitize(params.tag)
            },
            EnrichmentSourceType.HTML to {
                UrlSanitizer.sanitize(params.html)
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
         * Null input gives null.
         */
        fun sanitize(input: String?): String? {
            return input?.replace(FILE_URL_PATTERN, FileUrlRewriter::invoke)
        }
    }
}
