/*
 * Copies enriched values into a payload for each requested key: HTML and TAG as strings, CONTENT
 * as a JSONObject. Keys absent from the map and other content types are skipped.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

object DataEnrichment {

    fun applyEnrichedData(
        param: AdPayload,
        dataEnricherKeys: List<ContentType>,
        enrichedDataMap: ConcurrentMap<ContentType, Any>
    ) {
        for (key in dataEnricherKeys) {
            when (key) {
                ContentType.HTML -> {
                    // These casts throw ClassCastException if the map holds a value of another
                    // type under this key.
                    enrichedDataMap[key]?.let { param.setHtml(it as String) }
                }

                ContentType.TAG -> {
                    enrichedDataMap[key]?.let { param.setTag(it as String) }
                }

                ContentType.CONTENT -> {
                    enrichedDataMap[key]?.let { param.setContent(it as JSONObject) }
                }

                else -> {}
            }
        }
    }

}
