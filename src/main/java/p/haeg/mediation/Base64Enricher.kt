/*
 * Decodes an ad payload's tag and HTML from Base64 into UTF-8 text and hands both to the shared
 * enrichWith step. Whenever decoding is not possible, the original text is used instead.
 */
package p.haeg.mediation

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class Base64Enricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), ParamsEnricher {

    private fun decodeBase64(input: String?): String? {
        return input?.let { currentInput ->
            if (currentInput.isNotEmpty() && isBase64(currentInput)) {
                try {
                    String(
                        Base64.decode(
                            currentInput,
                            Base64.DEFAULT
                        ), StandardCharsets.UTF_8
                    )
                } catch (e: Exception) {
                    SdkLogger.logException(e)
                    // This is a non-local return from decodeBase64, so a decode failure yields the
                    // undecoded input; callers get text either way, and get null only for null
                    // input.
                    return currentInput
                }
            } else {
                currentInput
            }
        }
    }

    override fun enrich(params: AdPayload, dataEnricherCallback: EnrichedParamsListener) {
        enrichWith(params, dataEnricherCallback,
            ContentType.TAG to {
                decodeBase64(params.tag)
            },
            ContentType.HTML to {
                decodeBase64(params.html)
            }
        )
    }
}
