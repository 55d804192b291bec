/*
 * Forwards every enrich call, unchanged, to its own Base64Enricher instance.
 */
package p.haeg.mediation

class DelegatingEnricher : ParamsEnricher {
    val delegate = Base64Enricher()
    override fun enrich(
        params: AdPayload,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        delegate.enrich(params, dataEnricherCallback)
    }
}
