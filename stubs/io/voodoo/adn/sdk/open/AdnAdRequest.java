// Stand-in for the Adn SDK's ad request.
package io.voodoo.adn.sdk.open;

public class AdnAdRequest {
    final String placementId;
    final String bid;

    private AdnAdRequest(String placementId, String bid) {
        this.placementId = placementId;
        this.bid = bid;
    }

    /**
     * A request for the placement, with the bid that won the auction (null or empty outside bidding).
     */
    public static AdnAdRequest bidRequest(String placementId, String bid) {
        return new AdnAdRequest(placementId, bid);
    }
}
