/*
 * Callback that receives an AdPayload of enriched params.
 */
package p.haeg.mediation

interface EnrichedParamsListener {
    fun onEnrichedParams(enrichedParams: AdPayload)
}
