package p.haeg.mediation

/**
 * Holds a bidder's UUID and optional type chooser. It never creates an event listener.
 */
internal class BidderAdapter(
    private val detailsTypeChooser: BidFactory?,
    private val bidderUUID: String
) : MatchedBidAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener? {
        // No adapter is created for bidders.
        return null
    }

    /**
     * Returns the bidder UUID.
     */
    fun getBidderUuid() = bidderUUID
    
    /**
     * Returns the details type chooser, or null if none was given.
     */
    fun getDetailsTypeChooser(): BidFactory? = detailsTypeChooser

}
