/*
 * Supplies a MatchedBidAdapterFactory for an AdHolder; either may be null.
 */
package p.haeg.mediation

interface ExtractorProvider {
    fun createExtractor(extractor: AdHolder<*>?): MatchedBidAdapterFactory?
}
