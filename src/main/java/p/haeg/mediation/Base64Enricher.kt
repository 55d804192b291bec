package p.haeg.mediation

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class Base64Enricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), ParamsEnricher {

    /**
     * Returns null only for null input. Input that is empty, fails the Base64 check or fails to
     * decode is returned unchanged.
     */
    private fun decodeBase64(input: String?): String? {
        return input?.let { currentInput ->
            if (currentInput.isNotEmpty() && currentInput.isBase64()) {
                try {
                    String(
                        Base64.decode(
                            currentInput,
                            Base64.DEFAULT
                        ), StandardCharsets.UTF_8
                    )
                } catch (e: Exception) {
                    SdkLogger.logException(e)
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
                // The source is recorded before decoding, so it sees the raw tag rather than the
                // decoded text.
                FileUrlDataEnricher.recordSource(params.tag)
                decodeBase64(params.tag)
            },
            ContentType.HTML to {
                FileUrlDataEnricher.recordSource(params.html)
                decodeBase64(params.html)
            }
        )
    }
}
