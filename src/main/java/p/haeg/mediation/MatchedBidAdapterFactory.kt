package p.haeg.mediation

/**
 * Builds the verifier for an ad whose bid one in-app bidder has matched; null when it can't.
 */
interface MatchedBidAdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener?
}
