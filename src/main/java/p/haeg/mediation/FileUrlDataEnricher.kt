package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class FileUrlDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), ParamsEnricher {

    override fun enrich(
        params: AdPayload,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        enrichWith(
            params = params,
            contentGroups = *arrayOf(
                ContentType.TAG to {
                    // Yields null when the payload has no tag.
                    params.tag?.rewriteFileUrls()
                },
                ContentType.HTML to {
                    params.html.rewriteFileUrls()
                }
            ),
            callback = dataEnricherCallback
        )
    }

    companion object {
        fun String?.rewriteFileUrls(): String? {
            return this?.replace(Regex("file:///[\\w\\d./_-]+\\."),
                object : (MatchResult) -> CharSequence {
                    override fun invoke(match: MatchResult): CharSequence {
                        return match.value.replace("file:///", "mobile-sdk-file://")
                    }
                })
        }
    }
}
