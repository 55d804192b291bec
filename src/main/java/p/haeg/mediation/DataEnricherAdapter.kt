/*
 * Implements ParamsEnricher by passing every call straight to the one Base64Enricher it owns.
 */
package p.haeg.mediation

internal class DataEnricherAdapter(
) : ParamsEnricher {

    private val enricher = Base64Enricher()

    override fun enrich(params: AdPayload, dataEnricherCallback: EnrichedParamsListener) {
        enricher.enrich(params, dataEnricherCallback)
    }

}
