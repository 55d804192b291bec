/*
 * Single-method interface that takes an ad payload and a listener for the enriched params.
 */
package p.haeg.mediation

fun interface ParamsEnricher {
    fun enrich(params: AdPayload, dataEnricherCallback: EnrichedParamsListener)
}
